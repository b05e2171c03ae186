/*
 * Mutable state for one sortable header title: the view, its fixed sort field and the current
 * order. TitleSortController creates it in NORMAL and changes the order through setState on each
 * click.
 */
package app.trade.dashboard;

import com.talrotia.library.components.TitleArrowTextView;

/**
 * A convenience data holder class for sort title related parameters.
 *
 */
public class SortableTitle {
    private TitleArrowTextView titleView;
    private HoldingsHeaderView.SortField sortField;
    private HoldingsHeaderView.SortOrder sortOrder;

    SortableTitle(TitleArrowTextView view, HoldingsHeaderView.SortField field, HoldingsHeaderView.SortOrder order) {
        titleView = view;
        sortField = field;
        sortOrder = order;
    }

    public HoldingsHeaderView.SortOrder getState() {
        return sortOrder;
    }

    /**
     * Only changes the stored order; the controller refreshes the arrow separately.
     */
    public void setState(HoldingsHeaderView.SortOrder order) {
        sortOrder = order;
    }

    public HoldingsHeaderView.SortField getType() {
        return sortField;
    }

    public TitleArrowTextView getView() {
        return titleView;
    }
}
