package app.savedstate;

/**
 * Ids for accessing the SavedStateRegistryOwner from views.
 */
public final class ViewTreeSavedStateIds {
    /**
     * Compile-time constant: callers inline the number, so a new value here reaches them only when
     * they are recompiled.
     */
    public static final int view_tree_saved_state_registry_owner = 2131299042;
}
