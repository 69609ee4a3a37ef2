// Stand-in for Agora RTM 1.x io.agora.rtm.RtmMediaOperationProgress: progress of a file upload or download.
package io.agora.rtm;

public class RtmMediaOperationProgress {
    public long totalSize;
    public long currentSize;
}
