/*
 * Holds one shared list of root DotNodes, each the top of a tree of dot (badge) state. A node's
 * visibility is decided first by its hide rules, then by its show rules, then by its own flag or
 * any visible child. A dot set on a leaf therefore also shows on all its ancestors unless a rule
 * overrides it. forAllNodes gives a pre-order walk that callers use to reach every node.
 */
package app.dot;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

class NodeTree {

    /**
     * Starts empty, and getCurrentModel returns this same list, so callers fill the model in
     * place.
     */
    private final List<DotNode> rootNodes = createEmptyModel();

    private NodeTree() {
    }

    public static List<DotNode> createEmptyModel() {
        return new ArrayList<>();
    }

    public static NodeTree getInstance() {
        return SingletonHolder.instance;
    }

    public List<DotNode> getCurrentModel() {
        return rootNodes;
    }

    private static class SingletonHolder {

        private static final NodeTree instance = new NodeTree();
    }

    public static class DotNode {

        private String id;
        private boolean shouldShowDot;
        private List<DotRule> hideRules;
        private List<DotRule> showRules;
        private List<DotNode> children;

        /**
         * Pre-order depth-first walk: the node itself first, then each child's subtree in list
         * order.
         */
        public void forAllNodes(Consumer<DotNode> block) {
            block.accept(this);
            if (hasChildren())
                for (DotNode c : children) {
                    c.forAllNodes(block);
                }
        }

        /**
         * Looks only at direct children, but each child's isShowingDot recurses into its own
         * children, so a showing descendant at any depth counts.
         */
        public boolean isAnyChildShowingDot() {
            if (!hasChildren())
                return false;
            for (DotNode c : children) {
                if (c.isShowingDot())
                    return true;
            }
            return false;
        }

        // hide rules win over show rules; otherwise the own flag or any child decides
        public boolean isShowingDot() {
            if (hideRules != null) {
                for (DotRule rule : hideRules) {
                    if (rule.test())
                        return false;
                }
            }
            if (showRules != null) {
                for (DotRule rule : showRules) {
                    if (rule.test())
                        return true;
                }
            }
            // Example: no rule fires and this node's flag is false, but a grandchild's flag is
            // true. The child reports true through that grandchild, so this node also reports
            // true.
            return shouldShowDot || isAnyChildShowingDot();
        }

        /**
         * Returns this so the call can be chained.
         */
        public DotNode alsoSetShouldShowDot(boolean shouldShowDot) {
            setShouldShowDot(shouldShowDot);
            return this;
        }

        public String getId() {
            return id;
        }

        public boolean hasChildren() {
            // A null list and an empty list both count as having no children.
            return children != null && children.size() > 0;
        }

        public void setShouldShowDot(boolean shouldShowDot) {
            this.shouldShowDot = shouldShowDot;
        }

        interface DotRule {

            boolean test();
        }
    }
}
