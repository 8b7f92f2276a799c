/*
 * Facilities request that also carries a search key and a start position; ShouldExit stays false.
 */
package entities;

public class SearchFacilitiesQueueItem extends GetFacilitiesQueueItem {
    public String SearchKey;
    public double InitialLatitude;
    public double InitialLongitude;
}
