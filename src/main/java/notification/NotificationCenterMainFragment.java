/*
 * Screen shell with a back button and a content area that holds a NotificationNewsFragment2.
 * onCreateView inflates into the base class's view field, adds an ad unless the session is
 * dynamic, and then installs the content fragment. That fragment later receives refresh items
 * through _refresh.
 */
package notification;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.model.RefreshItem;

import java.util.List;

public class NotificationCenterMainFragment extends BaseFragment {
    private ImageView back;

    public RefreshContentFragment contentFragment;

    private void initViews() {
        // view is the base class field set in onCreateView. The back button logs an analytics
        // event and finishes the hosting activity.
        if (view != null) {
            back = (ImageView) view.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiHelper.setGAevent("Back", "Back_button");
                    getActivity().finish();
                }
            });
            AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
            // Only this fragment's reference is kept, so _refresh can forward to it.
            contentFragment = new NotificationNewsFragment2();
            AppUtils.switchFragment(NotificationCenterMainFragment.this, R.id.content, contentFragment);
        }
    }

    @Override
    public void _refresh(List<RefreshItem> list) {
        // contentFragment is set only once initViews has run with a view.
        if (contentFragment != null) {
            contentFragment._refresh(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_notification_center_main, null, false);
        if (!AppUtils.isDynamicSession)
            super.addAd(view);
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUiHelper.setGAscreen("Notification Centre");
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void changeMenu(int menu) {
        super.changeMenu(menu);
    }

    @Override
    public boolean onBackPressed() {
        // Switches the main menu back to the last one recorded and returns true, so the press
        // counts as handled.
        ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
