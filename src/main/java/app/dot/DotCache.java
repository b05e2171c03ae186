/*
 * Builds a flat id-to-node index over every node of the shared NodeTree model, walking each root
 * and all its descendants once, when the singleton is first created. It then answers whether a
 * node shows its dot and clears a node's own dot flag, both by id. Unknown ids report no dot and
 * are ignored when hiding.
 */
package app.dot;

import app.dot.NodeTree.DotNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotCache {

    /**
     * Filled only once, in the constructor, so nodes added to the model afterwards are not
     * indexed.
     */
    private final Map<String, NodeTree.DotNode> nodesById;

    private DotCache() {
        nodesById = buildMap(NodeTree.getInstance().getCurrentModel());
    }

    private static void putNode(Map map, DotNode n) {
        map.put(n.getId(), n);
    }

    private static Map<String, DotNode> buildMap(List<DotNode> nodes) {
        Map<String, DotNode> map = new HashMap<>();
        for (DotNode n : nodes) {
            // If two nodes share an id, the one visited later replaces the earlier one in the map.
            n.forAllNodes(x -> putNode(map, x));
        }
        return map;
    }


    public static DotCache getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isShowDot(String id) {
        NodeTree.DotNode dotNode = nodesById.get(id);
        if (dotNode == null) {
            return false;
        }

        return dotNode.isShowingDot();
    }

    public void setHideDot(String id) {
        NodeTree.DotNode dotNode = nodesById.get(id);
        if (dotNode == null) {
            return;
        }
        // Clears only this node's own flag; isShowingDot can still return true through a show rule
        // or a child that shows a dot.
        dotNode.alsoSetShouldShowDot(false);
        nodesById.put(id, dotNode);
    }

    private static class SingletonHolder {

        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * runs once, so the constructor runs once.
         */
        private static final DotCache instance = new DotCache();
    }
}
