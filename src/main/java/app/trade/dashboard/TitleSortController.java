package app.trade.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TitleArrowTextView;

/**
 * Tracks the header titles so that at most one shows an ASC or DESC arrow at a time.
 */
public class TitleSortController {

    private Drawable ascDrawable;
    private Drawable descDrawable;
    private Drawable normalDrawable;

    private int headerTextColor;
    private int selectedColor;


    // the one 'current' selected title, null means no body has been clicked yet
    private SortableTitle activeTitle = null;

    public TitleSortController(Context context) {
        readStyles(context);
    }

    private void readStyles(Context context) {
        // The index order here must match the getDrawable and getColor calls below.
        int[] attrs = new int[] {
                R.attr.com_talrotia_asc,                       // 0
                R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal,
                R.attr.com_talrotia_field_header_txt,
                R.attr.com_talrotia_sort_selected_color
        };
        TypedArray ta = context.obtainStyledAttributes(attrs);

        ascDrawable = ta.getDrawable(0);
        descDrawable = ta.getDrawable(1);
        normalDrawable = ta.getDrawable(2);
        // -1 is used when the attribute is absent.
        headerTextColor = ta.getColor(3, -1);
        selectedColor = ta.getColor(4, -1);
        ta.recycle();

        // setup sorting arrow icons
        normalDrawable.setColorFilter( new LightingColorFilter( headerTextColor , 0 ) );
        // LightingColorFilter with an add of 0 multiplies each arrow's colours by the header text
        // colour, so all three arrows are tinted alike.
        ascDrawable.setColorFilter(new LightingColorFilter(headerTextColor , 0 ) );
        descDrawable.setColorFilter(new LightingColorFilter(headerTextColor , 0 ) );
    }


    /**
     * The state changes before the listener is called, so the listener receives the new order.
     */
    private void onTitleClick(SortableTitle clickedTitle, TitleItemClickListener l, View v) {
        cycleSortState(clickedTitle);

        // notify the caller of the new sort state
        l.onTitleItemClick(clickedTitle.getType(), clickedTitle.getState());
    }


    /**
     * Toggles the sorting state of a title header item
     * (NORMAL or ASC becomes DESC, DESC becomes ASC), refreshes its arrow
     * and resets the previously active title to NORMAL.
     *
     * @param title the sort title data to be updated.
     */
    private void cycleSortState(SortableTitle title) {

        // A first click always gives DESC. Later clicks on the same title alternate between ASC
        // and DESC.
        switch (title.getState()) {
            case NORMAL:
            case ASC:
                title.setState(HoldingsHeaderView.SortOrder.DESC);
                break;

            case DESC:
                title.setState(HoldingsHeaderView.SortOrder.ASC);
                break;

        }
        updateArrow(title);

        // unselect previous active title
        if (activeTitle != null && activeTitle != title) {
            // Clicking another title returns the previous one to NORMAL. Clicking the same title
            // again keeps it active.
            activeTitle.setState(HoldingsHeaderView.SortOrder.NORMAL);
            updateArrow(activeTitle);
        }

        // set new selected Title as new active title
        activeTitle = title;
    }

    /**
     *   Shows the arrow drawable matching the title's current sorting state.
     */
    private void updateArrow(final SortableTitle title) {
        switch (title.getState()) {
            case NORMAL:
                title.getView().setArrow(normalDrawable, "right");
                break;

            case ASC:
                title.getView().setArrow(ascDrawable , "right");
                break;

            case DESC:
                title.getView().setArrow(descDrawable, "right");
                break;
        }
    }


    /**
     *   Registers a title view as a sortable header item, starting in NORMAL state.
     */
    public void initiateTitleItem(TitleArrowTextView arrowText, HoldingsHeaderView.SortField type, TitleItemClickListener l) {
        // Replaces any click listener already on the view. activeTitle only ever refers to titles
        // set up by this controller.
        final SortableTitle sortableTitle = new SortableTitle(arrowText, type , HoldingsHeaderView.SortOrder.NORMAL);
        updateArrow(sortableTitle);

        sortableTitle.getView().setOnClickListener(
                view -> onTitleClick(sortableTitle, l, view));
    }


    public interface TitleItemClickListener {
        void onTitleItemClick(HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order);
    }

}
