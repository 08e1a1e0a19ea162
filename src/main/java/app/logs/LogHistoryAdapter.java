/*
 * Fills the log history list from a cursor, reading each row through LogCursorReader and showing a
 * month header whenever the year or month differs from the row above. CursorAdapter's own newView
 * and bindView are left as stubs; the list is instead driven by overridden getView, getCount,
 * getItem and getItemId, all reading this class's own cursor field. Selection state is kept in
 * app.checkedItems, a boolean array sized to the cursor count and reallocated, all false, by the
 * constructor and by setCursor. getView indexes that array by position to choose the row
 * background, so setCursor must be called whenever the cursor changes.
 */
package app.logs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norritec.data.LogData;
import com.norritec.gsensor_debug.R;
import com.norritec.myapp.Myapp;

import app.db.LogCursorReader;

public class LogHistoryAdapter extends CursorAdapter {

    Context context;
    Activity activity;
    Myapp app;
    private LayoutInflater inflater;
    /**
     * A separate field from the cursor held by CursorAdapter; every read in this class, and
     * setCursor, uses this one.
     */
    private Cursor cursor;

    public LogHistoryAdapter(Context context, Activity activity, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);

        this.context = context;
        this.activity = activity;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        app = (Myapp) activity.getApplication();
        // getCount reads the field assigned just above, so this allocation must stay after that
        // assignment or the array would have length 0.
        app.checkedItems = new boolean[getCount()];
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No row is created here because getView builds and fills rows itself without calling the
        // superclass.
        return null;
    }


    @Override
    public int getCount() {
        // A null cursor makes the list empty.
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position; callers get the log by reading the cursor at
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView dateView;
        TextView noteView;
        TextView durationView;    //duration
        TextView pointsView;  //points
        LinearLayout sectionLayout;     //parent for grouping
        TextView sectionNameView;       //section name
    }

    /**
     * Return true if current row is the start of a new group
     *
     * @param rowindex row position
     * @return True if item is the start of a new group
     */
    private boolean isSectionStart(int rowindex) {
        //if month/year changes, insert one section row
        if (rowindex == 0) return true; //first row must have section

        // Two cursor reads per call, the previous row and the current one; e.g. equal years with
        // months 5 and 4 returns true, while equal years and months returns false.
        LogData prev = LogCursorReader.readLogSummary(context, cursor, rowindex - 1);
        int prev_yr = prev.getYear();
        int prev_mon = prev.getMonth();

        LogData ld = LogCursorReader.readLogSummary(context, cursor, rowindex);
        int cur_yr = ld.getYear();
        int cur_mon = ld.getMonth();

        if ((cur_yr != prev_yr) || (cur_mon != prev_mon)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogData ld;
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_history, null);
            holder = new ViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.noteView = (TextView) convertView.findViewById(R.id.tv_note);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_section);
            holder.sectionNameView = (TextView) convertView.findViewById(R.id.tv_sectionname);
            holder.pointsView = (TextView) convertView.findViewById(R.id.tv_points);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no cursor the row is returned with whatever the recycled view already showed.
        if (cursor == null) return convertView;

        //get current line data structure
        ld = LogCursorReader.readLog(context, cursor, position);

        //fill elements
        holder.dateView.setText(ld.getDateString());

        // INVISIBLE rather than GONE keeps the note's space, so rows with and without labels keep
        // the same layout.
        if (ld.label.length() == 0) {
            holder.noteView.setVisibility(View.INVISIBLE);
        } else {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(ld.label);
        }

        holder.durationView.setText(ld.formatDuration());
        holder.pointsView.setText(ld.formatStepCount());

        //group header or not?
        if (isSectionStart(position)) {
            //start of a group, insert a header
            holder.sectionLayout.setVisibility(View.VISIBLE);
            // The header text comes from the first log of the group, formatted through formatTime.
            holder.sectionNameView.setText(ld.formatTime(context, activity));

        } else {
            // Must be reset explicitly because a recycled view may still show the header of a
            // previous row.
            holder.sectionLayout.setVisibility(View.GONE);
        }

        //is selected
        if (!app.checkedItems[position]) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_light_theme_bg));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.listview_light_highlight_bg));
        }

        return convertView;
    }

    /**
     * Link the adapter to the new cursor and set checked_arraylist size
     *
     * @param new_cursor new cursor object
     */
    public void setCursor(Cursor new_cursor) {
        // Only this class's field is replaced; the cursor held by the CursorAdapter superclass is
        // left as it was.
        this.cursor = new_cursor;
        // Resizing allocates a fresh array, so every earlier selection is cleared.
        app.checkedItems = new boolean[getCount()];  //resize
    }


}
