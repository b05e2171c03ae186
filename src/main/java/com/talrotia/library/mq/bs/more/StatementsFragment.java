/*
 * Shows a client's account statements for a month chosen from the last twelve. onViewCreated fills
 * the month spinner and triggers a load. _refreshUI sends the selected month to TelsaRaAPI, parses
 * the string reply on a worker thread and posts the result into a LiveData. An observer registered
 * in onCreate reacts on the main thread by setting the account code and refreshing the
 * RecyclerView adapter. That adapter reads its rows straight from the LiveData's current value.
 */
package com.talrotia.library.mq.bs.more;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class StatementsFragment extends RefreshContentFragment {
    private AppCompatSpinner monthSpinner;
    private TransTextView clientAccCodeContainer;
    /**
     * Latest parsed statements, or null before the first load or after a failed parse. It is
     * written from a worker thread through postValue and read by the adapter on the main thread.
     */
    private final MutableLiveData<AccountStatements> statementAPIObject = new MutableLiveData<>();
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout layout = new StatementItemView(parent.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(layout){
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                // Position indexes the entry order of the map from getStatementsByTitle, and a
                // fresh list of entries is built on each bind. Any failure here, such as a null
                // value or an index past the end, binds an empty title and list instead of
                // throwing.
                Map.Entry entry = (Map.Entry) new ArrayList<>(statementAPIObject.getValue().getStatementsByTitle().entrySet()).get(position);
                ((StatementItemView) holder.itemView).setData((String) entry.getKey(), entry.getValue() == null ? new ArrayList<>() : (List) entry.getValue());
            }catch (Exception e){
                ((StatementItemView) holder.itemView).setData("", new ArrayList<>());
            }
        }

        @Override
        public int getItemCount() {
            // There are zero rows while no statements are loaded, so a null value empties the
            // list.
            return statementAPIObject.getValue() == null ? 0 : statementAPIObject.getValue().getStatementsByTitle().size();
        }
    };
    /**
     * Base date for the month list: the HK trading day from AuxiliaryUtil parsed as yyyyMMdd, or
     * the device's current time when that string is empty.
     */
    private DateTime dateTime = TextUtils.isEmpty(AuxiliaryUtil.getHKTodayTradeDay()) ? DateTime.now() : DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(AuxiliaryUtil.getHKTodayTradeDay());
    private ArrayAdapter<String> arrayAdapter;


    public static StatementsFragment newInstance() {
        Bundle bundle = new Bundle();
        StatementsFragment fragment = new StatementsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Both are set in onViewCreated, so a refresh before the view exists does nothing.
        if(arrayAdapter != null && monthSpinner != null){
            // The request's month is the selected spinner text, in yyyy-MM form.
            String month = arrayAdapter.getItem(monthSpinner.getSelectedItemPosition());
            FragmentActivity activity = getActivity();
            if(activity == null){
                return;
            }
            // The indicator is hidden again in the parse thread's finally block or in the error
            // listener.
            setLoadingVisibility(true);
            TelsaRaAPI.requestStatementAPI(activity, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object o) {
                    if (o instanceof String) {
                        final String body = (String) o;
                        // Parsing runs off the main thread, and postValue delivers the result to
                        // the observer on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AccountStatements accountStatements;
                                    // Only fields of AccountStatements marked with @Expose are
                                    // filled from the JSON.
                                    Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                                    accountStatements = gson.fromJson(body, AccountStatements.class);
                                    statementAPIObject.postValue(accountStatements);
                                } catch (Exception e) {
                                    statementAPIObject.postValue(null);
                                }finally {
                                    // Runs whether or not parsing succeeded. A failed parse clears
                                    // the previous value.
                                    setLoadingVisibility(false);
                                }
                            }
                        }).start();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the previous statements stay displayed, and only the
                    // loading indicator is cleared.
                    setLoadingVisibility(false);
                }
            }, month, TelsaRaAPI.getTokenParamsToBSServer());
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to the fragment's lifecycle. It is registered before any view
        // exists, hence the null check on the account code view. A null value clears the code and,
        // through getItemCount, empties the list.
        this.statementAPIObject.observe(this,  (statements) -> {
            if(clientAccCodeContainer != null) {
                clientAccCodeContainer.setText(statements == null ? "" : statements.getClientAccCode());
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  createView(inflater.inflate(R.layout.statements_fragment, container, false));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.clientAccCodeContainer = view.findViewById(R.id.acc_no);
        // Shows the locally known account id until a statement replaces it with its own client
        // account code.
        this.clientAccCodeContainer.setText(MainHelper.getAccountId());
        ((AppCompatTextView) view.findViewById(R.id.month_title)).setText((AuxiliaryUtil.getString(R.string.com_talrotia_connect_quota_list_header_month) + " : "));
        this.monthSpinner = view.findViewById(R.id.month_spinner);
        List<String> mydata = new ArrayList<>();
        // Builds twelve yyyy-MM labels, newest first. i counts down from 11 and each label is
        // inserted at index 0, so the oldest ends up last. For a base month of March, index 0 is
        // that March and index 11 is April of the previous year.
        for(int i = 11; i >= 0; i--){
            int month = dateTime.withDayOfMonth(1).minusMonths(i).monthOfYear().get();
            int year = dateTime.withDayOfMonth(1).minusMonths(i).year().get();
            mydata.add(0, String.format(Locale.getDefault(), "%d-%02d", year,month));
        }
        this.arrayAdapter = new ArrayAdapter<>(view.getContext(), R.layout.simple_spinner_item_layout, mydata);
        this.arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item_layout);
        this.monthSpinner.setAdapter(arrayAdapter);
        // Each selection reloads statements for the newly chosen month.
        this.monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _refreshUI(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, the spinner falls back to the newest month at position 0.
                parent.setSelection(0);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // Initial load for the default selection, position 0, which is the base month.
        _refreshUI(null);
    }

    @Override
    public void sendRequest(boolean isLightPush) {

    }
}
