/*
 * Gson record of one statement file: "name" is the label shown and "filename" the address
 * StatementSubItemView opens.
 */
package com.talrotia.library.mq.bs.more;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class StatementFileEntry {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("filename")
    private String filename;

    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }
}
