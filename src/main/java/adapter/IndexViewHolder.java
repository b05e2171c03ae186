/*
 * Holds the four text views of one index tile (name, nominal, change, percent change), looked up
 * once at inflation so binding needs no further lookups.
 */
package adapter;

import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

public class IndexViewHolder {
    public TransTextView nameView,nominalView,changeView,changePerView;
    public IndexViewHolder(View view){
        nameView = (TransTextView) view.findViewById(R.id.name);
        nominalView = (TransTextView) view.findViewById(R.id.nominal);
        changeView = (TransTextView) view.findViewById(R.id.chg);
        changePerView = (TransTextView) view.findViewById(R.id.chg_per);
    }
}
