package kd.bos.ha.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import kd.bos.ha.watch.alarm.Alarm;

/**
 * Parses the alarm config and holds whether the config centre (MC) has been initialized.
 */
public abstract class AbstractJsonParse {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static volatile boolean mcInitialized = false;

    /**
     * Builds the alarms from a JSON array; the action list is not used.
     */
    public static List<Alarm> jsonToAlarmList(String alarmJson, String actionListJson) throws IOException {
        return Arrays.asList(MAPPER.readValue(alarmJson, Alarm[].class));
    }

    public static void setMCInitialized(boolean initialized) {
        mcInitialized = initialized;
    }

    public static boolean isMCInitialized() {
        return mcInitialized;
    }
}
