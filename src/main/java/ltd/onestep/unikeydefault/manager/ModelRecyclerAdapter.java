package ltd.onestep.unikeydefault.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.util.List;

/**
 * Shows a list through one holder class. Rows are inflated from the holder's @RecyclerItemViewId
 * layout and filled by its convert. The very list given is kept, so callers refill it and call
 * notifyDataSetChanged.
 */
public class ModelRecyclerAdapter<VH extends ModelRecyclerAdapter.ModelViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(Object item, int position);
    }

    /**
     * Not called by the adapter itself; the holders call it from their click handlers.
     */
    public OnItemClickListener mClickListener;
    private final Class<VH> mHolderClass;
    private final List mDatas;

    public ModelRecyclerAdapter(Class<VH> holderClass, List datas) {
        mHolderClass = holderClass;
        mDatas = datas;
    }

    /**
     * The holder class must be public static with a public (View) constructor.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mHolderClass.getAnnotation(RecyclerItemViewId.class).value();
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        try {
            return mHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + mHolderClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.convert(mDatas.get(position), this, holder.itemView.getContext(), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Binds the subclass's @BindView fields and @OnClick methods through its checked-in
     * _ViewBinding class, so subclasses must not give those fields initializers.
     */
    public static abstract class ModelViewHolder<T> extends RecyclerView.ViewHolder {
        public ModelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public abstract void convert(T item, ModelRecyclerAdapter adapter, Context context, int position);

        public abstract void reset();
    }
}
