/*
 * Callback invoked by TagsDownloadTask after its tag download attempt finishes.
 */
package com.peltevio.client.Api.AsyncOperations;

public interface TagsDownloadedCallback {

    void TagsDownloaded();
}
