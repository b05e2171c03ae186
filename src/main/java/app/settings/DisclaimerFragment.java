/*
 * Displays a fixed disclaimer text in a single text view, with its size taken from an integer
 * resource. The view is inflated and filled once in onCreateView, and each onResume reports the
 * screen name "Disclaimer" through AppUiHelper.setGAscreen.
 */
package app.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

public class DisclaimerFragment extends RefreshContentFragment {
	private View rootView;

	@Override
	public void sendRequest(boolean reConnect) {}
	
	
	private void initViews(){
		TextView dsc=(TextView) rootView.findViewById(R.id.setting_statement_tv1);
		AuxiliaryUtil.setTextSize(dsc, AuxiliaryUtil.getGlobalResources().getInteger(R.integer.com_talrotia_acc_item_tv));
		dsc.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_disclaimer));
	}
	
	
	/**
	 * Factory that attaches an empty argument bundle; nothing in this class reads the arguments.
	 */
	public static DisclaimerFragment newInstance(){
		Bundle args = new Bundle();
		DisclaimerFragment fragment = new DisclaimerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not resolved
		// against a container here.
		rootView = inflater.inflate(R.layout.com_talrotia_setting_statement, null);
		initViews();
		return rootView;
	}

	@Override
	public void _refreshUI(Message msg) {}
	
	
	@Override
	public void onResume() {
		super.onResume();
		AppUiHelper.setGAscreen("Disclaimer");
	}
	
	
}
