package com.galvino.library.slidingitem.expandablelistview;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import com.galvino.library.slidingitem.SlideType;
import com.galvino.library.slidingitem.expandablelistview.wrap.ExpandableListViewSlideItemWrapLayout;

/**
 * Inherit this adapter to support sliding items. You need to provide the layout ids for the
 * front view and the left and right back views.
 */
public abstract class SlideExpandableListViewBaseAdapter extends BaseExpandableListAdapter {

    protected Context mContext;

    /**
     * These default to NONE and SCROLL until the list view pushes its settings in setAdapter. The
     * setters are package-private, so only code in this package can change them.
     */
    private SlideType.SlideMode mSlideMode;
    private SlideType.SlideAction mSlideLeftActon;
    private SlideType.SlideAction mSlideRightActon;

    public SlideExpandableListViewBaseAdapter(Context context) {
        mContext = context;

        mSlideMode = SlideType.SlideMode.getDefault();
        mSlideLeftActon = SlideType.SlideAction.getDefault();
        mSlideRightActon = SlideType.SlideAction.getDefault();
    }

    void setSlideMode(SlideType.SlideMode slideMode){
        mSlideMode = slideMode;
    }

    void setSlideLeftAction(SlideType.SlideAction slideAction){
        mSlideLeftActon = slideAction;
    }

    void setSlideRightAction(SlideType.SlideAction slideAction){
        mSlideRightActon = slideAction;
    }

    /**
     * Returns the same mode for every row. A subclass may override it to vary the mode per group
     * and child.
     */
    public SlideType.SlideMode getSlideModeInPosition(int groupPosition, int childPosition){
        return mSlideMode;
    }


    /**
     * Creates a new convert view that is of type {@link ExpandableListViewSlideItemWrapLayout}.
     *
     * @return {@link ExpandableListViewSlideItemWrapLayout}
     */
    protected View createConvertView(int groupPosition, int childPosition) {
        // The actions are read once here, so a row keeps the actions it was created with until the
        // adapter is set again.
        return new ExpandableListViewSlideItemWrapLayout(mContext, mSlideLeftActon, mSlideRightActon,
                getFrontViewId(groupPosition, childPosition),
                getLeftBackViewId(groupPosition, childPosition),
                getRightBackViewId(groupPosition, childPosition));
    }

    /**
     * Gets the view id to be used for the front view
     *
     * @return layout id for the front view
     */
    public abstract int getFrontViewId(int groupPosition, int childPosition);

    /**
     * Gets the view id to be used for the left back view.
     *
     * @return layout id for the left back view
     */
    public abstract int getLeftBackViewId(int groupPosition, int childPosition);

    /**
     * Gets the view id to be used for the right back view.
     *
     * @return layout id for the right back view
     */
    public abstract int getRightBackViewId(int groupPosition, int childPosition);

}
