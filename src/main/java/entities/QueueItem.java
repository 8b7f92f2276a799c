/*
 * Base queue item whose ShouldExit flag is set by the constructor.
 */
package entities;

public class QueueItem {
    public boolean ShouldExit = false;

    public QueueItem(boolean shouldExit){
        ShouldExit = shouldExit;
    }
}
