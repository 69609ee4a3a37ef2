// Stand-in for Agora RTC 3.x io.agora.rtc.models.DataStreamConfig: options of a data stream.
package io.agora.rtc.models;

public class DataStreamConfig {
    public boolean syncWithAudio;
    public boolean ordered;
}
