/*
 * Renders TreeNode entries keyed by Long ids as indented rows with a +/- expander text, and a font
 * size and colors that depend on node.d(). It also reacts to clicks. Expander clicks reach a(View,
 * Object) through ExpanderClickListener with the row's id tag. Where node.b() is true, that method
 * tracks selectedNode, may call stateManager.e on an ancestor, and hands off to super. Otherwise
 * it looks the card up by xid and either posts a code 51 event or shows a toast. nodeForId links
 * ids to the nodes array as 1-based indexes.
 */
package de.selbevia.amboss.android.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.exception.LearningCardXidException;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.viewelements.TreeNode;

import pl.polidea.treeview.a_2;
import pl.polidea.treeview.j;
import pl.polidea.treeview.k;

import org.acra.ACRA;

public class TreeNodeAdapter extends a_2<Long> {

    /**
     * applyNodeColors picks rows 0 to 4 by node.d() and row 5 when node.b() is false; it uses
     * columns 1 and 3 when node.c() is true, and 0 and 2 otherwise.
     */
    private int[][] colors;
    private k<Long> stateManager;
    /**
     * The last node handled in the node.b() branch of a(View, Object); it starts null and is set
     * on the first such click.
     */
    private j<Long> selectedNode;
    private final Activity activity;
    private TreeNode nodes[];

    public TreeNodeAdapter(final Activity context,
                           final TreeNode[] nodes,
                           final k<Long> mgr,
                           final int numberOfLevels) {
        super(context, mgr, numberOfLevels);
        this.nodes = nodes;
        this.activity = context;
        this.stateManager = mgr;

        // The colors are resolved from resources once, here, and not on each bind.
        this.colors = new int[][] {
                // elements are: textColor, selectedTextColor, backgroundColor, selectedBackgroundColor
                //  level 0
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_white),
                        context.getResources().getColor(R.color.amboss_grey_4),
                        context.getResources().getColor(R.color.amboss_blue_1)
                },
                //  level 1
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_grey_5),
                        context.getResources().getColor(R.color.amboss_blue_2)
                },
                //  level 2
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_grey_6),
                        context.getResources().getColor(R.color.amboss_blue_3)
                },
                //  level 3
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_grey_6),
                        context.getResources().getColor(R.color.amboss_blue_4)
                },
                //  level 4
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_white),
                        context.getResources().getColor(R.color.amboss_white)
                },
                //  nodes without children
                {
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_black),
                        context.getResources().getColor(R.color.amboss_white),
                        context.getResources().getColor(R.color.amboss_white)
                }
        };

        // f becomes the expander listener; ExpanderClickListener calls back into a(View, Object)
        // with the clicked view's tag.
        f = new ExpanderClickListener(this);
    }


    @Override
    protected int a() {
        return R.layout.tree_list_item_wrapper;
    }

    /**
     * Ids are 1-based: id 1 reads nodes[0], and id 0 or an id past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private TreeNode nodeForId(long id) {
        return this.nodes[(int) (id-1)];
    }

    @Override
    public View a(final j<Long> node) {
        // Each call inflates a fresh tree_list_item with no parent and binds its title, text size
        // and icon through bindNodeView.
        return this.bindNodeView(this.b().getLayoutInflater().inflate(R.layout.tree_list_item, null), node);
    }

    public LinearLayout bindNodeView(View v, final j<Long> node) {
        LinearLayout view = (LinearLayout) v;

        TextView description = (TextView) view.findViewById(R.id.tree_list_item_description);
        // The text shrinks by 2 for each step of node.d(): 0 gives 20, 2 gives 16, 4 gives 12.
        description.setTextSize(20 - (2 * node.d()));
        description.setText(this.nodeForId(node.a()).getTitle());

        if (!node.b()) {
            // learning card
            View icon = view.findViewById(R.id.tree_list_item_icon);
            icon.setVisibility(View.VISIBLE);
        } else {
            // folder
            View icon = view.findViewById(R.id.tree_list_item_icon);
            icon.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        return a(position);
    }

    protected String getExpanderText(final j<Long> node) {
        // This is the same condition that decides whether the expander gets a click listener, so a
        // row with no expander text is also not clickable.
        if (!node.b() || !g_3) {
            return "";
        }

        String txt = "";

        if (node.c()) {
            txt = "-";
        } else {
            txt = "+";
        }

        return txt;
    }


    @Override
    public LinearLayout a(final LinearLayout wrapper, final View theView, final j<Long> node, boolean allowReParenting) {
        // The indentation strip's width comes from d(node), and the strip fills the row height.
        final LinearLayout.LayoutParams indentationLayoutParams = new LinearLayout.LayoutParams(d(node),
                ViewGroup.LayoutParams.MATCH_PARENT);

        final LinearLayout indentation = (LinearLayout) wrapper
                .findViewById(R.id.treeview_list_item_image_layout);
        indentation.setGravity(a);
        indentation.setLayoutParams(indentationLayoutParams);

        final TextView expander = (TextView) wrapper
                .findViewById(R.id.treeview_list_item_expander);
        // ExpanderClickListener passes this tag to a(View, Object), which casts it to long, so it
        // must stay the node's Long id.
        expander.setTag(node.a());
        if (node.b() && g_3) {
            expander.setOnClickListener(f);
        } else {
            expander.setOnClickListener(null);
        }
        expander.setText(getExpanderText(node));

        wrapper.setTag(node.a());

        // add the view supplied into the frame
        final FrameLayout insertPoint = (FrameLayout) wrapper
                .findViewById(R.id.treeview_list_item_frame);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // applyNodeColors reads the frame's first child, so when allowReParenting is false the
        // frame must already contain the node view.
        if (allowReParenting) {
            insertPoint.addView(theView, lp);
        }

        insertPoint.setTag(node.a());

        this.applyNodeColors(wrapper, node);

        return wrapper;
    }

    @Override
    public View b(final View theView, final j<Long> node) {
        return this.bindNodeView(theView, node);
    }

    @Override
    public void a(View view, Object objectId) {
        // The tag must be a Long; any other type fails this cast.
        long id = (long) objectId;

        final j<Long> node = this.c().a(id);

        if (node.b()) {
            // On the first such click, selectedNode is set to the clicked node, so the ids match
            // and only super.a runs.
            if (this.selectedNode == null) {
                this.selectedNode = node;
            }

            long currentId = this.selectedNode.a();
            long currentLevel = this.selectedNode.d();
            long newId = node.a();
            long newLevel = node.d();
            j<Long> p = null;

            // check if the new node differs from the current one
            if (currentId != newId) {
                // A null result from c() leaves parentId at -1, and the walk then runs unless
                // currentId is also -1.
                Object newParentId = this.stateManager.c(newId);

                long parentId = -1;

                if(newParentId != null) {
                    parentId = (Long) newParentId;
                }

                // the current node is not the parent of the new node
                if(currentId != parentId) {

                    // walk up while the current node is deeper than the new one
                    while (currentLevel > newLevel) {
                        // get the parent of current level
                        long cParentIdLong = this.stateManager.c(currentId);

                        p = this.c().a(cParentIdLong);
                        currentLevel = p.d();
                        currentId = p.a();
                    }

                    // Example: the current node is at d() 3, and the new node is at d() 1 and is
                    // not its child. Two steps reach the current node's ancestor at d() 1, and e()
                    // gets that ancestor's id. When the new node is at the same d() or deeper, no
                    // step is taken and e() gets the current node itself.
                    this.stateManager.e(currentId);
                }
                // selectedNode changes only when the ids differ; super.a still runs for every
                // click in this branch.
                this.selectedNode = node;
            }

            super.a(view, objectId);
        } else {
            TreeNode cardNode = this.nodeForId(id);

            // An xid of "0" shows only the toast, with no table lookup and no error report.
            if (!cardNode.getXid().equals("0")) {
                LearningCardsTable learningCardsTable = new LearningCardsTable(this.b());

                // A card missing from LearningCardsTable shows the same toast and also sends an
                // ACRA report with the xid and the session's getLcVersion() value.
                if (learningCardsTable.getCardByXid(cardNode.getXid()) == null) {
                    Toast toast = Toast.makeText(
                            this.activity,
                            this.activity.getText(R.string.library_card_is_not_available),
                            Toast.LENGTH_LONG
                    );

                    toast.show();

                    ACRA.getErrorReporter().handleException(new LearningCardXidException(cardNode.getXid(),
                            AppSession.getInstance().getApplicationState().getLcVersion()));
                } else {
                    // Code 51 with the xid is posted on the default EventBus; the adapter takes no
                    // further action.
                    ArgumentsEvent event = new ArgumentsEvent(51, null, cardNode.getXid());
                    EventBus.getDefault().post(event);
                }
            } else {
                Toast toast = Toast.makeText(
                        this.activity,
                        this.activity.getText(R.string.library_card_is_not_available),
                        Toast.LENGTH_LONG
                );

                toast.show();
            }
        }
    }

    public void applyNodeColors(final LinearLayout view, final j<Long> node) {
        final TextView expander = (TextView) view.findViewById(R.id.treeview_list_item_expander);
        final FrameLayout frame = (FrameLayout) view.findViewById(R.id.treeview_list_item_frame);
        // The frame's first child must contain tree_list_item_description; otherwise description
        // is null and the color calls below throw.
        final View nodeImage = frame.getChildAt(0);
        final TextView description = (TextView) nodeImage.findViewById(R.id.tree_list_item_description);

        if(node.b()) {
            int nodeLevel = node.d();

            // A d() outside 0..5 leaves the row's colors as they were; a d() of 5 passes this
            // check and uses row 5.
            if (nodeLevel >= 0 && nodeLevel < this.colors.length) {
                //  expanded nodes get the highlight colors
                if (node.c()) {
                    expander.setTextColor(this.colors[nodeLevel][1]);
                    description.setTextColor(this.colors[nodeLevel][1]);
                    Drawable d = new ColorDrawable(this.colors[nodeLevel][3]);
                    view.setBackgroundDrawable(d);
                } else {
                    expander.setTextColor(this.colors[nodeLevel][0]);
                    description.setTextColor(this.colors[nodeLevel][0]);
                    Drawable d = new ColorDrawable(this.colors[nodeLevel][2]);
                    view.setBackgroundDrawable(d);
                }
            }
        } else {
            // Only the description and the background are set here; the expander keeps its current
            // color.
            description.setTextColor(this.colors[5][1]);
            Drawable d = new ColorDrawable(this.colors[5][3]);
            view.setBackgroundDrawable(d);
        }
    }
}
