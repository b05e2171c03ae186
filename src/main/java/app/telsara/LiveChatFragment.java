/*
 * Web fragment that shows a live chat page whose URL is fetched at runtime. onViewCreated posts a
 * signed JSON body from buildRequestBody through TelsaRaAPI.requestLiveChatUrlAPI. A returned
 * string that passes URL validation is stored in the liveChatUrl LiveData, whose observer calls
 * _refreshUI, and getUrl hands the stored value to the base fragment. Until a valid URL arrives
 * getUrl returns an empty string.
 */
package app.telsara;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.log.Md5Utils;

import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.more.MoreWebFragment;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveChatFragment extends MoreWebFragment {

    /**
     * Holds the last valid chat URL; it stays null until a response passes validation.
     */
    private MutableLiveData<String> liveChatUrl = new MutableLiveData<>();

    private String buildRequestBody() {
        // The token reads as the local time formatted yyyyMMdd-HHmmss, a dash, then the MD5 of a
        // fixed prefix joined to that same time string.
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String formatTime = formatter.format(currentTime);
        String mdcFormatTime = Md5Utils.getMD5Str("YOUR_TOKEN_SALT" + formatTime);
        JsonObject dataObject = new JsonObject();
        // A logged-out user sends an empty UID rather than leaving the field out.
        dataObject.add("UID", new JsonPrimitive(MainHelper.isLoginOn() ? MainHelper.getAccountId() : ""));
        // Memo carries an app version string and the Android release string.
        dataObject.add("Memo", new JsonPrimitive(String.format("ET v%s, AOS %s", "5.0.0.7", Build.VERSION.RELEASE)));
        JsonObject rootObject = new JsonObject();
        rootObject.add("TheToken", new JsonPrimitive(formatTime + "-" + mdcFormatTime));
        rootObject.add("Lang", new JsonPrimitive(LiveChatFragment.getLang()));
        rootObject.add("Data", dataObject);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(rootObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observing with the fragment as owner means the callback runs only while the fragment is
        // started or resumed and is removed on destroy; each new URL triggers _refreshUI(null).
        liveChatUrl.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String newValue) {
                _refreshUI(null);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The body is built when this request is made, so its token carries the time of this call.
        TelsaRaAPI.requestLiveChatUrlAPI(view.getContext(), new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // Non-string responses and strings that URLUtil rejects are ignored, leaving any
                // earlier URL in place; the error listener does nothing.
                if (o instanceof String) {
                    String newUrl = (String) o;
                    if (URLUtil.isValidUrl(newUrl)) {
                        // setValue must run on the main thread, so this relies on the listener
                        // being delivered there.
                        liveChatUrl.setValue(newUrl);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, buildRequestBody());
    }

    @Override
    protected int getType() {
        // Same type value that newInstance passes, so getType and the arguments agree.
        return 1020;
    }

    @Override
    protected String getUrl(int type) {
        // The type argument is not used; a null LiveData value becomes an empty string.
        return liveChatUrl.getValue() == null ? "" : liveChatUrl.getValue();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public static LiveChatFragment newInstance() {
        LiveChatFragment fragment = new LiveChatFragment();
        // Copies the arguments that MoreWebFragment.newInstance builds for type 1020 onto this
        // subclass instance.
        fragment.setArguments(MoreWebFragment.newInstance(1020).getArguments());
        return fragment;
    }
}
