/*
 * Resolves a server IPO status string to two Android resource ids, one color and one string, each
 * found by name as a fixed prefix plus the status. Results are cached in a static map keyed by
 * status. Each status is therefore looked up once per process, and later calls return the same
 * instance without using their Context. A null or empty status, or one with no matching resource,
 * falls back to the resources named with the suffix "OTHER".
 */
package com.talrotia.library.mq.eipo;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class EIPOStatusStruct implements Serializable {

    /**
     * Created lazily on the first lookup. HashMap accepts a null key, so a null status is cached
     * like any other.
     */
    private static HashMap<String, EIPOStatusStruct> eipoStatusStructMap;
    private int EIPOStringResource, EIPOColorResource;
    private final static String eipoStatusPrefix = "eipoapplications_status_";
    private final static String eipoColorPrefix = "text_color_eipo_status_";

    /**
     * get/create the EIPOStatusStruct if existing
     * @param paramContext
     * @param status from server, for StringResource/ColorResource index
     * @return existing or newly EIPOStatusStruct
     */
    public static EIPOStatusStruct getEIPOStatusStruct(Context paramContext, String status){
        EIPOStatusStruct eipoStatusStruct = null;
        if(eipoStatusStructMap==null)
            eipoStatusStructMap = new HashMap<>();
        if (eipoStatusStructMap.containsKey(status))
            eipoStatusStruct = eipoStatusStructMap.get(status);
        else{
            eipoStatusStruct = new EIPOStatusStruct();
            int resId = -1;
            // resId stays -1 for a null or empty status, which forces the OTHER fallback. For
            // example, status "X1" looks up color text_color_eipo_status_X1 and, if that is
            // missing, text_color_eipo_status_OTHER.
            if (status != null && !status.equals(""))
                resId = getIdentifierByName(paramContext, "color", eipoColorPrefix + status);
            // getIdentifier returns 0 when no resource has the name, hence the <= 0 test.
            eipoStatusStruct.setEIPOColorResource(resId <= 0 ? getIdentifierByName(paramContext, "color", eipoColorPrefix + "OTHER") : resId);

            // resId still holds the color id here. A non-empty status overwrites it with the
            // string lookup; a null or empty one leaves it at -1.
            if (status != null && !status.equals(""))
                resId = getIdentifierByName(paramContext, "string", eipoStatusPrefix + status);
            eipoStatusStruct.setEIPOStringResource(resId <= 0 ? getIdentifierByName(paramContext, "string", eipoStatusPrefix + "OTHER") : resId);
            eipoStatusStructMap.put(status, eipoStatusStruct);
        }
        return eipoStatusStruct;
    }

    public static int getIdentifierByName(Context paramContext, String paramResType, String paramString){
        // Searches the app's own package by type and name, for example type "string" and name
        // eipoapplications_status_OTHER.
        return paramContext.getResources().getIdentifier(paramString, paramResType, paramContext.getPackageName());
    }

    public int getEIPOColorResource(){
        return EIPOColorResource;
    }
    public int getEIPOStringResource(){
        return EIPOStringResource;
    }
    public void setEIPOColorResource(int paramInt){
        EIPOColorResource = paramInt;
    }
    public void setEIPOStringResource(int paramInt){
        EIPOStringResource = paramInt;
    }
}
