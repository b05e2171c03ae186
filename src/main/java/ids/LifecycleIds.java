/*
 * Defines a single compile-time integer id constant, view_tree_lifecycle_owner.
 */
package ids;

public final class LifecycleIds {
  public static final int view_tree_lifecycle_owner = 2131299040;
}
