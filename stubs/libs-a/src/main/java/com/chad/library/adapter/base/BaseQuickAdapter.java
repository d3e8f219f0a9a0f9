// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a RecyclerView adapter over a list of items,
// each bound by the subclass's convert(). Around the items it can show a header row and a footer row (each a box
// holding the views added to it), an empty view in place of the items while there are none, and a load-more row at
// the end that asks its listener for the next page when it comes into view. It also reports taps on rows and
// opens and closes IExpandable items in place.
//
// Rows, top to bottom: [header] items... [footer] [load-more]; while the list is empty and an empty view is set:
// [header, when setHeaderAndEmpty(true)] empty.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    // View types of the rows that are not items; item kinds are small numbers, these stay clear of them.
    private static final int ROW_HEADER = Integer.MIN_VALUE;
    private static final int ROW_FOOTER = Integer.MIN_VALUE + 1;
    private static final int ROW_EMPTY = Integer.MIN_VALUE + 2;
    private static final int ROW_MORE = Integer.MIN_VALUE + 3;

    /** The list's context, known once the first row is created. */
    protected Context mContext;
    protected List<T> mData;
    private final int itemLayout;

    private RecyclerView list;
    private LinearLayout headerBox;
    private LinearLayout footerBox;
    private FrameLayout emptyBox;
    private boolean headerOverEmpty;

    private LoadMoreView moreRow = new SimpleLoadMoreView();
    private RequestLoadMoreListener moreListener;
    private LoadMoreView.State moreState = LoadMoreView.State.IDLE;
    private boolean moreEnabled;
    private boolean noMorePages;
    private boolean hideRowAtEnd;

    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        itemLayout = layoutResId;
        mData = data != null ? data : new ArrayList<T>();
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Fills a row's views from its item. */
    protected abstract void convert(K helper, T item);

    /** The view type of an item's row; items of one kind share a layout. */
    int kindOf(T item) {
        return 0;
    }

    /** The layout of an item row of this kind. */
    int layoutOfKind(int kind) {
        return itemLayout;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (list != null) {
            throw new IllegalStateException("This adapter already serves a RecyclerView");
        }
        list = recyclerView;
        recyclerView.setAdapter(this);
    }

    protected RecyclerView getRecyclerView() {
        return list;
    }

    // ---- items ----

    @NonNull
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces all items (a first page); paging starts over. */
    public void setNewData(@Nullable List<T> data) {
        mData = data != null ? data : new ArrayList<T>();
        if (moreListener != null) {
            moreEnabled = true;
            noMorePages = false;
            moreState = LoadMoreView.State.IDLE;
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull T item) {
        addData(mData.size(), item);
    }

    public void addData(int index, @NonNull T item) {
        boolean wasEmpty = mData.isEmpty();
        mData.add(index, item);
        if (!redrawnOnEmptinessChange(wasEmpty)) {
            notifyItemInserted(getHeaderLayoutCount() + index);
        }
    }

    // Generic so that Kotlin prefers addData(T) when an argument fits both (addData(ArrayList()) with T = ArrayList<String>).
    public <C extends Collection<? extends T>> void addData(@NonNull C items) {
        boolean wasEmpty = mData.isEmpty();
        int first = getHeaderLayoutCount() + mData.size();
        mData.addAll(items);
        if (!redrawnOnEmptinessChange(wasEmpty)) {
            notifyItemRangeInserted(first, items.size());
        }
    }

    /** Replaces the item at index and redraws only its row. */
    public void setData(int index, @NonNull T item) {
        mData.set(index, item);
        notifyItemChanged(getHeaderLayoutCount() + index);
    }

    public void remove(int index) {
        mData.remove(index);
        if (!redrawnOnEmptinessChange(false)) {
            int row = getHeaderLayoutCount() + index;
            notifyItemRemoved(row);
            // rows below move up one; convert() may show their position
            notifyItemRangeChanged(row, mData.size() - index);
        }
    }

    /** When the list turns empty or stops being so, the empty view and load-more row come or go: redraw all. */
    private boolean redrawnOnEmptinessChange(boolean wasEmpty) {
        if (wasEmpty == mData.isEmpty()) {
            return false;
        }
        notifyDataSetChanged();
        return true;
    }

    // ---- header, footer, empty view ----

    public LinearLayout getHeaderLayout() {
        return headerBox;
    }

    public LinearLayout getFooterLayout() {
        return footerBox;
    }

    public int getHeaderLayoutCount() {
        return headerBox != null && headerBox.getChildCount() > 0 ? 1 : 0;
    }

    private int footerRows() {
        return footerBox != null && footerBox.getChildCount() > 0 ? 1 : 0;
    }

    private static LinearLayout newBox(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    /** Adds a view under those already in the box; the box's row appears with its first view. */
    private void append(LinearLayout box, View view) {
        box.addView(view);
        if (box.getChildCount() == 1) {
            notifyDataSetChanged();
        }
    }

    /** Puts the view in place of the box's first view, or adds it to an empty box. */
    private void replaceFirst(LinearLayout box, View view) {
        if (box.getChildCount() == 0) {
            append(box, view);
        } else {
            box.removeViewAt(0);
            box.addView(view, 0);
        }
    }

    public void addHeaderView(View header) {
        if (headerBox == null) {
            headerBox = newBox(header.getContext());
        }
        append(headerBox, header);
    }

    public void setHeaderView(View header) {
        if (headerBox == null) {
            headerBox = newBox(header.getContext());
        }
        replaceFirst(headerBox, header);
    }

    public void addFooterView(View footer) {
        if (footerBox == null) {
            footerBox = newBox(footer.getContext());
        }
        append(footerBox, footer);
    }

    public void setFooterView(View footer) {
        if (footerBox == null) {
            footerBox = newBox(footer.getContext());
        }
        replaceFirst(footerBox, footer);
    }

    /** Inflates the layout against the bound RecyclerView and shows it while the list is empty. */
    public void setEmptyView(int layoutResId) {
        setEmptyView(LayoutInflater.from(list.getContext()).inflate(layoutResId, list, false));
    }

    /** Shows this view, sized as its own layout params ask, while the list is empty. */
    public void setEmptyView(View view) {
        if (emptyBox == null) {
            emptyBox = new FrameLayout(view.getContext());
            emptyBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ViewGroup.LayoutParams asked = view.getLayoutParams();
        if (asked != null) {
            // the box may be on screen: change its params in place, RecyclerView keeps its own data in them
            emptyBox.getLayoutParams().width = asked.width;
            emptyBox.getLayoutParams().height = asked.height;
        }
        emptyBox.removeAllViews();
        detach(view);
        emptyBox.addView(view);
        notifyDataSetChanged();
    }

    /** The box that holds the empty view, or null before one is set. */
    public View getEmptyView() {
        return emptyBox;
    }

    /** Whether the header row stays above the empty view. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        headerOverEmpty = isHeadAndEmpty;
    }

    private boolean showsEmpty() {
        return mData.isEmpty() && emptyBox != null && emptyBox.getChildCount() > 0;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    // ---- load more ----

    /** Turns paging on: when the load-more row comes into view, the listener is asked for the next page. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        moreListener = listener;
        moreEnabled = true;
        noMorePages = false;
        if (list == null) {
            list = recyclerView;
        }
    }

    public void setLoadMoreView(LoadMoreView view) {
        moreRow = view;
    }

    private int moreRows() {
        boolean shown = moreListener != null && moreEnabled && !mData.isEmpty() && !(noMorePages && hideRowAtEnd);
        return shown ? 1 : 0;
    }

    private int moreRowPosition() {
        return getHeaderLayoutCount() + mData.size() + footerRows();
    }

    public void setEnableLoadMore(boolean enable) {
        boolean hadRow = moreRows() == 1;
        moreEnabled = enable;
        boolean hasRow = moreRows() == 1;
        if (hadRow && !hasRow) {
            notifyItemRemoved(moreRowPosition());
        } else if (!hadRow && hasRow) {
            moreState = noMorePages ? LoadMoreView.State.ENDED : LoadMoreView.State.IDLE;
            notifyItemInserted(moreRowPosition());
        }
    }

    /** The page asked for has come; the row waits to be seen again. */
    public void loadMoreComplete() {
        if (moreRows() == 1) {
            noMorePages = false;
            moreState = LoadMoreView.State.IDLE;
            notifyItemChanged(moreRowPosition());
        }
    }

    /** There are no more pages: the row says so. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** There are no more pages: the row says so, or goes away when hide is true. */
    public void loadMoreEnd(boolean hide) {
        if (moreRows() == 0) {
            return;
        }
        int position = moreRowPosition();
        noMorePages = true;
        hideRowAtEnd = hide;
        moreState = LoadMoreView.State.ENDED;
        if (hide) {
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    /** The page failed: the row offers a retry, which a tap on it starts. */
    public void loadMoreFail() {
        if (moreRows() == 1) {
            moreState = LoadMoreView.State.FAILED;
            notifyItemChanged(moreRowPosition());
        }
    }

    /** Keeps the load-more row away while every row fits on screen, so a short first page asks for no more. */
    public void disableLoadMoreIfNotFullPage() {
        setEnableLoadMore(false);
        if (!(list.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        list.post(() -> {
            boolean allShown = manager.findFirstCompletelyVisibleItemPosition() == 0
                    && manager.findLastCompletelyVisibleItemPosition() == getItemCount() - 1;
            if (!allShown) {
                setEnableLoadMore(true);
            }
        });
    }

    /** The row came into view while idle: show it loading and ask for the next page once the layout pass is over. */
    private void askForNextPage() {
        moreState = LoadMoreView.State.LOADING;
        final RequestLoadMoreListener listener = moreListener;
        if (list != null) {
            list.post(listener::onLoadMoreRequested);
        } else {
            listener.onLoadMoreRequested();
        }
    }

    // ---- taps ----

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    /** Read by BaseViewHolder.addOnClickListener for taps on a row's child views. */
    @Nullable
    public OnItemChildClickListener getOnItemChildClickListener() {
        return childClickListener;
    }

    // ---- expand / collapse ----

    private IExpandable expandableAt(int index) {
        T item = getItem(index);
        return item instanceof IExpandable ? (IExpandable) item : null;
    }

    /** The rows an open node shows under itself: its children, each followed by its own if it is open too. */
    private static void collectShown(IExpandable node, List<Object> into) {
        List<?> children = node.getSubItems();
        if (children == null) {
            return;
        }
        for (Object child : children) {
            into.add(child);
            if (child instanceof IExpandable && ((IExpandable) child).isExpanded()) {
                collectShown((IExpandable) child, into);
            }
        }
    }

    /** Opens the item in this row (a RecyclerView position), showing its children below it; returns how many rows came. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        int index = position - getHeaderLayoutCount();
        IExpandable node = expandableAt(index);
        if (node == null) {
            return 0;
        }
        List<Object> shown = new ArrayList<>();
        if (!node.isExpanded()) {
            collectShown(node, shown);
            mData.addAll(index + 1, (List<T>) (List<?>) shown);
            node.setExpanded(true);
        }
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, shown.size());
        return shown.size();
    }

    /** Opens every item and everything under it. */
    @SuppressWarnings("unchecked")
    public void expandAll() {
        // from the bottom up, so that rows put in below an item leave the indexes above it as they were
        for (int i = mData.size() - 1; i >= 0; i--) {
            IExpandable node = expandableAt(i);
            if (node != null && !node.isExpanded()) {
                openWithDescendants(node);
                List<Object> shown = new ArrayList<>();
                collectShown(node, shown);
                mData.addAll(i + 1, (List<T>) (List<?>) shown);
            }
        }
        notifyDataSetChanged();
    }

    private static void openWithDescendants(IExpandable node) {
        node.setExpanded(true);
        if (node.getSubItems() != null) {
            for (Object child : node.getSubItems()) {
                if (child instanceof IExpandable) {
                    openWithDescendants((IExpandable) child);
                }
            }
        }
    }

    /** Closes the item in this row, taking away every row shown under it; returns how many rows went. */
    public int collapse(int position) {
        int index = position - getHeaderLayoutCount();
        IExpandable node = expandableAt(index);
        if (node == null) {
            return 0;
        }
        int removed = 0;
        if (node.isExpanded()) {
            List<Object> shown = new ArrayList<>();
            collectShown(node, shown);
            for (Object row : shown) {
                for (int i = index + 1; i < mData.size(); i++) {
                    if (mData.get(i) == row) {
                        mData.remove(i);
                        removed++;
                        break;
                    }
                }
            }
            node.setExpanded(false);
        }
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, removed);
        return removed;
    }

    /** Index in getData() of the open node the item was shown under: the nearest one above it of a lower level; -1 if none. */
    public int getParentPosition(@NonNull T item) {
        int index = mData.indexOf(item);
        int level = item instanceof IExpandable ? ((IExpandable) item).getLevel() : Integer.MAX_VALUE;
        for (int i = index - 1; i >= 0; i--) {
            Object above = mData.get(i);
            if (above instanceof IExpandable) {
                int aboveLevel = ((IExpandable) above).getLevel();
                if (aboveLevel >= 0 && aboveLevel < level) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return (headerOverEmpty ? getHeaderLayoutCount() : 0) + 1;
        }
        return getHeaderLayoutCount() + mData.size() + footerRows() + moreRows();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return position < getItemCount() - 1 ? ROW_HEADER : ROW_EMPTY;
        }
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return ROW_HEADER;
        }
        if (index < mData.size()) {
            return kindOf(mData.get(index));
        }
        return index - mData.size() < footerRows() ? ROW_FOOTER : ROW_MORE;
    }

    private static boolean spansWholeWidth(int viewType) {
        return viewType == ROW_HEADER || viewType == ROW_FOOTER || viewType == ROW_EMPTY || viewType == ROW_MORE;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View row;
        if (viewType == ROW_HEADER) {
            row = detach(headerBox);
        } else if (viewType == ROW_FOOTER) {
            row = detach(footerBox);
        } else if (viewType == ROW_EMPTY) {
            row = detach(emptyBox);
        } else if (viewType == ROW_MORE) {
            row = moreRow.createView(mContext, parent);
            row.setOnClickListener(v -> {
                if (moreState == LoadMoreView.State.FAILED) {
                    moreState = LoadMoreView.State.IDLE;
                    notifyItemChanged(moreRowPosition());
                }
            });
        } else {
            row = LayoutInflater.from(mContext).inflate(layoutOfKind(viewType), parent, false);
        }
        final K holder = (K) new BaseViewHolder(row).setAdapter(this);
        if (!spansWholeWidth(viewType)) {
            row.setOnClickListener(v -> {
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(this, v, position - getHeaderLayoutCount());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == ROW_MORE) {
            if (moreState == LoadMoreView.State.IDLE) {
                askForNextPage();
            }
            moreRow.show(holder.itemView, moreState);
        } else if (!spansWholeWidth(viewType)) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** In a grid, header, footer, empty and load-more rows take a whole line. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup itemSpans = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spansWholeWidth(getItemViewType(position)) ? grid.getSpanCount() : itemSpans.getSpanSize(position);
                }
            });
        }
    }
}
