/*
 * Given to the edit popup and edit list adapter; AlertEditFragment implements it to toggle
 * loading, set data, resort and delete.
 */
package app.pricealert;

import java.util.List;
import java.util.Map;

public interface EditCallback {
    public void showLoading(boolean show);

    public void setData(Map<String, Object> data, List<String> codes);

    public void editSuccess();

    public void delPasAtPosition(int position);
}
