/*
 * Subscribes and unsubscribes quote fields for instrument codes over TCP through RequestCommand,
 * first turning the caller's field ids into server ids. Each id goes through AliasFieldMaps when
 * aliasing is on, with the option-chain flag choosing the map. It is then sorted as plain, or as
 * special when FieldMapper's special map lists it, and a special id expands to several real ids.
 * Removal keeps AppUtils.fieldCountMap, keyed by code, then real id, then special id, so that a
 * real id another special field still needs stays subscribed.
 */
package app.request;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import field.FieldMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteRequestKt {
    /**
     * Read by both the send and remove paths, so a field resolves the same way when it is
     * subscribed and when it is unsubscribed.
     */
    private static boolean useFieldAliases=true ;//true: alias field ids are mapped to real ids first


    /**
     * An id with no entry is kept as is, even when repeated, while each expanded id is added only
     * if absent. With {S: [a, b]}, the input [S, x, S] gives [a, b, x]. If the special map is
     * null, every id is dropped and the result is empty.
     */
    public static Vector<String> reformToRealFieldID(List<String> listid){
        String[] specialReqs ;
        Vector<String> fid = new Vector<String>();
        for(int i=0;i<listid.size();i++){

            if(FieldMapper.getSpecialFieldMap()!=null){
                specialReqs = (String[]) FieldMapper.getSpecialFieldMap().get(listid.get(i));
                if(specialReqs==null){
                    fid.add(listid.get(i));
                }else{
                    for(int k=0;k<specialReqs.length;k++){
                        if(!fid.contains(specialReqs[k])){
                            fid.add(specialReqs[k]);
                        }
                    }
                }
            }
        }
        return fid;
    }
    /**
     * The first value of the optional flag selects the US option chain map and request mode, and
     * no value means false.
     */
    public static void removeQuoteRequest(List<String> code, String[] fld,boolean... isOptionChain) {
        // Null or empty codes or fields send nothing and leave the reference counts untouched.
        if (code == null || code.size() == 0 || fld == null || fld.length == 0) {
            return;
        }
        List<String> normalFieldMap = new ArrayList<String>();
        List<String> specialFieldMap = new ArrayList<String>();

        boolean isUsOptionchain;
        if(isOptionChain!=null && isOptionChain.length>0)
            isUsOptionchain = isOptionChain[0];
        else
            isUsOptionchain=false;
        for(String field : fld){//reform to real id
            if(( useFieldAliases==true ) && AliasFieldMaps.getAliasRealFieldMap(isUsOptionchain).containsKey(field)){
                field = AliasFieldMaps.getAliasRealFieldMap(isUsOptionchain).get(field);

            }
            // The alias-resolved id is what gets classified, so an alias of a special field counts
            // as special.
            if(FieldMapper.getSpecialFieldMap()!=null && FieldMapper.getSpecialFieldMap().containsKey(field)){
                specialFieldMap.add(field);
            }else{
                normalFieldMap.add(field);
            }
        }
        // Stays null when no field is special, which also skips the merge below.
        List<String> specialToRealFieldMap = null;
        if(specialFieldMap.size()>0){
            specialToRealFieldMap = reformToRealFieldID(specialFieldMap);
        }
        // Collected across all codes in the call, so a real id still needed for any one code is
        // withheld from removal for every code.
        List<String> stillReferenced = new ArrayList<String>();
        // decrease the reference count of each special field
        if(specialFieldMap.size()>0) {
            Map<String,Map<String,Integer>> log = null;
            Map<String,Integer> temp = null;
            for(String s : code){
                log = AppUtils.fieldCountMap.get(s);
                if(log!=null) {
                    for(String l : specialToRealFieldMap) {
                        temp = log.get(l);
                        if (temp != null) {
                            for (String item : specialFieldMap) {
                                int count ;
                                // A missing count reads as 0, drops to -1 and is removed, so
                                // stored counts stay above zero. A count of 2 becomes 1 and is
                                // kept, while 1 reaches 0 and is removed.
                                if(temp.get(item) == null)
                                    count= 0;
                                else
                                    count= temp.get(item);
                                count--;
                                if(count<=0)
                                    temp.remove(item);
                                else
                                    temp.put(item,count);
                            }
                            // Once no special field counts on this real id for this code, its
                            // entry goes; otherwise the id stays subscribed.
                            if(temp.isEmpty()) {
                                log.remove(l);
                            } else if(!stillReferenced.contains(l)) {
                                stillReferenced.add(l);
                            }
                        }
                    }
                    // Empty per-code maps are dropped, so fieldCountMap keeps only codes with live
                    // counts.
                    if(log.isEmpty()){
                        AppUtils.fieldCountMap.remove(s);
                    }
                }
            }

        }
        if(specialToRealFieldMap != null){
            // Special ids are never sent themselves; only the ids they expand to that no special
            // field still references go into the removal request.
            specialToRealFieldMap.removeAll(stillReferenced);
            normalFieldMap.addAll(specialToRealFieldMap);
        }
        // Nothing is sent when no id is left, for example when every field was special and all its
        // real ids are still referenced.
        if(normalFieldMap.size()>0)
            RequestCommand.removeQuoteRequestTcp(code, normalFieldMap,isUsOptionchain);
    }

    public static void sendQuoteRequest(List<String> code, String[] fld,String type, boolean... isOptionChain) {
        if (code == null || code.size() == 0 || fld == null || fld.length == 0) {
            return;
        }
        List<String> normalFieldMap = new ArrayList<String>();
        List<String> specialFieldMap = new ArrayList<String>();

        boolean isUsOptionchain;
        if(isOptionChain!=null && isOptionChain.length>0)
            isUsOptionchain = isOptionChain[0];
        else
            isUsOptionchain=false;
        for(String field : fld){//reform to real id
            if(( useFieldAliases==true ) && AliasFieldMaps.getAliasRealFieldMap(isUsOptionchain).containsKey(field)){
                field = AliasFieldMaps.getAliasRealFieldMap(isUsOptionchain).get(field);

            }
            if(FieldMapper.getSpecialFieldMap()!=null && FieldMapper.getSpecialFieldMap().containsKey(field)){
                specialFieldMap.add(field);
            }else{
                normalFieldMap.add(field);
            }
        }

        if(specialFieldMap.size()>0){
            // AppUtils expands the special ids with the codes passed along, and its ids are
            // appended after the plain ones.
            List<String> specialFieldList = AppUtils.reformToRealFieldID(specialFieldMap, false,code);
            normalFieldMap.addAll(specialFieldList);
        }
        RequestCommand.sendQuoteRequestTcp(code, normalFieldMap, type,isUsOptionchain);

    }

    public static void sendQuoteRequest(List<String> code, String[] fld,boolean... isOptionChain) {
        // The type is "2" only when SettingLibHelper.updateType is 1; updateType 0 gives "1".
        sendQuoteRequest(code, fld, SettingLibHelper.updateType == 1?"2":"1",isOptionChain);
    }

    public static void sendQuoteRequest(String code, String[] fld,String type,boolean... isOptionChain) {
        // A null or empty code sends nothing; otherwise the code becomes a one-element list.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        List<String> codes = new ArrayList<String>();
        codes.add(code);
        sendQuoteRequest(codes, fld, type,isOptionChain);
    }

    public static void sendQuoteRequest(String code, String[] fld,boolean... isOptionChain) {
        sendQuoteRequest(code, fld, SettingLibHelper.updateType == 1?"2":"1",isOptionChain);
    }

    public static void removeQuoteRequest(String code, String[] fld,boolean... isOptionChain) {
        // A null or empty code removes nothing and leaves the counts as they are.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        List<String> codes = new ArrayList<String>();
        codes.add(code);
        removeQuoteRequest(codes, fld,isOptionChain);
    }
}
