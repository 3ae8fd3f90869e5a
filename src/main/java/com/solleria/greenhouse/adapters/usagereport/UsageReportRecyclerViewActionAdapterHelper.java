/*
 * Fills usage report rows for an adapter, one row at a time, through a cursor. setObject picks the
 * current data object by position, and each setter then reads only that object, so setObject has
 * to run first on every bind. The click listeners instead keep the object they are given. A title
 * click sends a room or device to the PopulateUsageReport callback. A history click opens a
 * UsageHistoryFragment, passing it the report type and the object as JSON.
 */
package com.solleria.greenhouse.adapters.usagereport;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.fragments.usagereport.UsageHistoryFragment;
import com.solleria.greenhouse.interfaces.PopulateUsageReport;
import com.solleria.greenhouse.interfaces.RecyclerViewHelperBase;
import com.solleria.greenhouse.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class UsageReportRecyclerViewActionAdapterHelper implements RecyclerViewHelperBase {

    /**
     * The same list reference the adapter holds, so removals here change the adapter's list too.
     */
    private List<UsageReportRvAdapterDataObject> dataObjects;
    /**
     * The cursor: null until the first setObject, then overwritten by each call.
     */
    private UsageReportRvAdapterDataObject dataObject;
    private PopulateUsageReport populateUsageReport;

    public UsageReportRecyclerViewActionAdapterHelper(List<UsageReportRvAdapterDataObject> usageDatas, PopulateUsageReport populateUsageReport) {
        dataObjects = usageDatas;
        this.populateUsageReport = populateUsageReport;
    }

    @Override
    public void setObject(int position) {
        dataObject = dataObjects.get(position);
    }

    @Override
    public void setTitle(TextView tv) {
        tv.setText(dataObject.getTitle());
    }

    @Override
    public void setData(List<?> objects) {
        // Unchecked cast: a list of any other element type is accepted here and only fails when an
        // element is read as a data object.
        dataObjects = (List<UsageReportRvAdapterDataObject>)objects;
    }

    @Override
    public void deleteObject(int position) {
        // Removes by index.
        dataObjects.remove(position);
    }

    // Report data types: 1 = room, 2 = device, 3 = channel
    private View.OnClickListener getTitleOnclickListener(final UsageReportRvAdapterDataObject dataObject) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 1 and 2 do anything on click; any other type, including 3, is
                // ignored.
                if (dataObject.getReportDataType() == 1) {
                    Room room = (Room)dataObject.getObject();
                    populateUsageReport.populateUsageReportForRoom(room);
                }else if (dataObject.getReportDataType() == 2) {
                    Device device = (Device)dataObject.getObject();
                    populateUsageReport.populateUsageReportForDevice(device);
                }
            }
        };
    }

    private View.OnClickListener getHistoryOnclickListener(final Context context, final UsageReportRvAdapterDataObject dataObject) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("reportType", dataObject.getReportDataType());
                // Casting to Object picks Gson's toJson(Object), which serializes the object's
                // runtime class, so the room or device's own fields end up in the JSON.
                b.putString("object", new Gson().toJson((Object) dataObject.getObject()));
                UsageHistoryFragment historyFragment = new UsageHistoryFragment();
                historyFragment.setArguments(b);
                // The context must be an AppCompatActivity; any other context throws a
                // ClassCastException on click.
                FragmentTransaction ft = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                // add rather than replace keeps the list under the history fragment, and the
                // back-stack entry lets Back remove it.
                ft.add(R.id.listcontainer, historyFragment);
                ft.addToBackStack("usageHistory").commit();
            }
        };
    }

    public void setBdt(TextView tv) {
        // The value is joined to the unit first, so for a cost of 12.5 the text is "12.5 BDT".
        tv.setText(String.valueOf(dataObject.getTotalCost() + " BDT"));
    }
    public void setKwh(TextView tv) {
        tv.setText(String.valueOf(dataObject.getTotalKwh() + " kWh"));
    }
    public void setTotalDuration(TextView tv) {
        // The duration is taken as minutes and turned into an hours-and-minutes string.
        tv.setText(TimeUtils.getHrMinStringFromMinuteInt(dataObject.getDuration()));
    }
    public void setTitleOnclickListener(TextView title, final UsageReportRvAdapterDataObject dataObject) {
        // The listener uses the object passed in, not the cursor, so later setObject calls do not
        // change what it acts on.
        title.setOnClickListener(getTitleOnclickListener(dataObject));
    }

    public void setHistoryLinkOnclickListener(Context context, TextView history, final UsageReportRvAdapterDataObject dataObject) {
        history.setOnClickListener(getHistoryOnclickListener(context, dataObject));
    }

    public void showHideViews(ArrayList<View> views, int visibility) {
        for( View view : views) {
            // Gives every view in the list the same visibility.
            view.setVisibility(visibility);
        }
    }

    public void setUpChannelViewIfReportChannelType(TextView channelTitle, ImageView loadImage) {
        // Only channel rows get a channel title and load image; for other types these views keep
        // whatever they showed before.
        if(dataObject.getReportDataType() == 3) {
            channelTitle.setText("Channel " + dataObject.getChannelNum());
            loadImage.setImageResource(dataObject.getChannelImage());
        }
    }
}
