/*
 * Queued request for the facilities of one category inside the box between two corner points;
 * results go to Callback.
 */
package entities;

import com.peltevio.client.Api.Callbacks.FacilitiesListCallback;

public class GetFacilitiesQueueItem extends QueueItem {
    public double Lat1;
    public double Lng1;
    public double Lat2;
    public double Lng2;
    public String Category;
    public FacilitiesListCallback Callback;
    public GetFacilitiesQueueItem(){
        super(false);
    }
}
