/*
 * Builds the library as a two-level tree: one folder per card type with that type's cards under
 * it, all read at once from LearningCardsTable. Cards are grouped by type in first-seen order,
 * then flattened into a TreeNode array while each node's 1-based id and its parent's id are passed
 * to manager. TreeNodeAdapter gets the nodes, manager and the number 2, and also receives the item
 * clicks.
 */
package de.selbevia.amboss.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.adapters.TreeNodeAdapter;
import de.selbevia.amboss.android.data.LearningCard;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.viewelements.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.k;

/**
 * Library: the cards grouped under one folder per card type.
 */
public class LibraryFragment extends SherlockFragment implements TitleUpdatable {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the list view itself and becomes this fragment's view.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_library, container, false);

        // LinkedHashMap keeps types in the order they first appear, and cards keep table order
        // within each type.
        Map<String, List<LearningCard>> cardsByType = new LinkedHashMap<>();
        // The whole table is read on the main thread each time the view is created.
        for (LearningCard card : new LearningCardsTable(getActivity()).getAllCards()) {
            if (!cardsByType.containsKey(card.getType())) {
                cardsByType.put(card.getType(), new ArrayList<LearningCard>());
            }
            cardsByType.get(card.getType()).add(card);
        }

        // node ids are 1-based positions in the node array
        List<TreeNode> nodes = new ArrayList<>();
        k<Long> manager = new k<>();
        for (Map.Entry<String, List<LearningCard>> type : cardsByType.entrySet()) {
            // Folder nodes carry "0" where card nodes carry the card's xid.
            nodes.add(new TreeNode(type.getKey(), "0"));
            // Example: the first type's folder gets id 1, its two cards 2 and 3; the next type's
            // folder gets id 4.
            long folderId = nodes.size();
            manager.add(null, folderId);
            for (LearningCard card : type.getValue()) {
                nodes.add(new TreeNode(card.getTitle(), card.getXid()));
                // The id is the node count right after adding, which is the card's array index
                // plus one.
                manager.add(folderId, (long) nodes.size());
            }
        }

        TreeNodeAdapter adapter = new TreeNodeAdapter(getActivity(), nodes.toArray(new TreeNode[nodes.size()]), manager, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        updateTitle((AmbossActivity) getActivity());
        super.onResume();
    }

    @Override
    public void updateTitle(AmbossActivity activity) {
        activity.setActionBarTitle(getString(R.string.navigation_library));
    }
}
