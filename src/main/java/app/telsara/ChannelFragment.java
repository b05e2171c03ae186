/*
 * Shows a list of channel entries that can open a web page, offer to dial a phone number or play a
 * video. onCreateView inflates the layout and calls initViews, which shows the loading view,
 * parses the menu on a background thread into channelMap and then sends message 1212. _refreshUI
 * answers that message by wrapping the "FinTV" entries in a ChannelAdapter and revealing the list.
 * Each row keeps its entry's type and value in two labels, and the click listener reads them back
 * from the tapped row to choose the action.
 */
package app.telsara;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.Tv;

import app.model.RefreshItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelFragment extends BaseFragment {
    ListView channelList;
    HashMap<String,ArrayList<ChannelEntry>> channelMap;
    View loadingView;

    /**
     * Swaps between the loading view and the list so that one of them is visible; both views must
     * already be looked up, so it is only called after initViews has assigned them.
     */
    private void showList(boolean listVisible) {
        if(listVisible) {
            loadingView.setVisibility(View.GONE);
            channelList.setVisibility(View.VISIBLE);
        } else {
            channelList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        ImageView backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.setGAevent("Back", "Back_button");
                getActivity().finish();
            }
        });

        AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        channelList = (ListView) view.findViewById(R.id.channel_listview);
        loadingView = view.findViewById(R.id.loading);

        // The list stays hidden until the parsed menu arrives; _refreshUI calls showList(true)
        // once the adapter is set.
        showList(false);
        // Parsing runs off the main thread, and channelMap is assigned before the message is sent,
        // so it is already set when code 1212 is handled.
        new Thread() {
            @Override
            public void run() {
                channelMap = new MenuParser().parseMenuList();
                messageHandler.sendEmptyMessage(1212);
            }
        }.start();

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Type and value are read back from the row's labels that getView filled, not from
                // the adapter, so those labels must hold the entry's exact type and value strings.
                String typeString = ((TransTextView)view.findViewById(R.id.type)).getText().toString();
                String valueString = ((TransTextView)view.findViewById(R.id.value)).getText().toString();
                // Type strings other than page, phone and video do nothing on click.
                if(typeString.equals("page")) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse(valueString));
                    startActivity(callIntent);
                } else if(typeString.equals("phone")) {
                    // An 8-character value is split into two groups of four with leading spaces,
                    // so 12345678 is shown as "+852 1234 5678"; any other value is kept and only a
                    // literal "(+852)" is removed, so "(+852)12345678" becomes "+85212345678".
                    String number = valueString.length() == 8 ?  " " + valueString.substring(0,4) + " " + valueString.substring(4,8) :  valueString;
                    final String phoneNumber = "+852" + number.replace("(+852)", "");
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                    dialog.setBothBtnText(AuxiliaryUtil.getString(R.string.phone_yes), AuxiliaryUtil.getString(R.string.phone_no));
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.phone_hotline));
                    dialog.showMsg(AuxiliaryUtil.getString(R.string.phone_call, phoneNumber));
                    // Dialing happens only after the user confirms; the display spaces are
                    // stripped, giving tel:+85212345678 in the example above, and ACTION_DIAL
                    // opens the dialer without placing the call.
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + phoneNumber.replace(" ", "")));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AuxiliaryUtil.getCurActivity().startActivity(callIntent);
                        }
                    });
                } else if(typeString.equals("video")) {
                    // The video URL reaches the Tv activity under the "url" extra.
                    Intent intent = new Intent(AppUtils.mainActivity, Tv.class);
                    intent.putExtra("url",  valueString);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        Log.i("chart", "handleUi  " + msg.what);
        // Only the code sent by the parsing thread builds the adapter; any other message is just
        // logged.
        if(msg.what == 1212) {
            channelList.setAdapter(new ChannelAdapter(channelMap));
            showList(true);
        }
    }

    @Override
    public void _refresh(List<RefreshItem> list) {

    }

    /**
     * Kept from onCreateView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bs_tv_channel_main, null, false);
        this.inflater = inflater;
        initViews();
        return view;
    }

    /**
     * Adapter over the entries of one map key, with a type-to-icon table so each row's icon
     * follows its entry type.
     */
    class ChannelAdapter extends BaseAdapter {

        ArrayList<ChannelEntry> items;
        HashMap<String,Integer> iconResIds;

        public ChannelAdapter(HashMap<String,ArrayList<ChannelEntry>> data) {
            // A null map or a map without the "FinTV" key gives an empty list, so the list shows
            // no rows.
            items = data != null && data.get("FinTV") != null ? data.get("FinTV") : new ArrayList<ChannelEntry>();
            iconResIds = new HashMap<>();
            iconResIds.put("video", R.drawable.playback_bs);
            iconResIds.put("page", R.drawable.tv_bs);
            iconResIds.put("phone", R.drawable.dialog_bs);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ChannelViewHolder holder;
            // View-holder reuse: a new row is inflated and its child views looked up once, then
            // stored as the tag; a recycled row gets its holder back from getTag.
            if (view == null) {
                view = inflater.inflate(R.layout.bs_tv_channel_item_ly, null);
                holder = new ChannelViewHolder();
                holder.icon = (ImageView) view.findViewById(com.talrotia.centaline.android.R.id.icon);
                holder.title = (TransTextView) view.findViewById(com.talrotia.centaline.android.R.id.title);
                holder.typeLabel = (TransTextView) view.findViewById(R.id.type);
                holder.valueLabel = (TransTextView) view.findViewById(R.id.value);
                // The icon is sized to 35 by 35 only at inflation, since recycled rows keep that
                // size.
                AppUtils.reSizeView(holder.icon,35,35);
                view.setTag(holder);
            } else {
                holder = (ChannelViewHolder) view.getTag();
            }

            ChannelEntry item = items.get(i);
            // The icon comes from the type table, so each entry's type is expected to be video,
            // page or phone.
            holder.icon.setImageResource(iconResIds.get(item.getType()));
            holder.title.setText(item.getText());
            // Writing type and value into these labels is what the click listener relies on.
            holder.typeLabel.setText(item.getType());
            holder.valueLabel.setText(item.getValue());
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the row position.
            return i;
        }
    }

    class ChannelViewHolder {
        ImageView icon;
        TransTextView title;
        TransTextView typeLabel;
        TransTextView valueLabel;
    }
}
