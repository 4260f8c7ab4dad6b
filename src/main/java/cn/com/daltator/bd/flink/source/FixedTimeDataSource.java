/*
 * Polls the clock once a second and emits the current H:m string when it matches a configured
 * time. The last emitted minute of the day blocks a second emission within the same minute, and
 * cancel stops the loop.
 */
package cn.com.daltator.bd.flink.source;

import java.util.Calendar;

import org.apache.flink.streaming.api.functions.source.SourceFunction;

/**
 * 每天在给定时间(H:m，可不补零，例如8:5)各发出一条数据，直到任务取消
 */
public class FixedTimeDataSource implements SourceFunction<String> {

    private String[] times;

    private volatile boolean running = true;

    public FixedTimeDataSource(String[] times) {
        this.times = times;
    }

    @Override
    public void run(SourceContext<String> ctx) throws Exception {
        //上次发出数据的分钟，同一分钟只发一次
        int lastMinute = -1;
        while (running) {
            Calendar calendar = Calendar.getInstance();
            // Minute of the day, 0 to 1439; 08:05 gives 8*60+5 = 485.
            int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if (minute != lastMinute && isFixedTime(minute)) {
                // Emitting under the checkpoint lock keeps collect from interleaving with a
                // checkpoint.
                synchronized (ctx.getCheckpointLock()) {
                    ctx.collect(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                }
                lastMinute = minute;
            }
            Thread.sleep(1000);
        }
    }

    private boolean isFixedTime(int minute) {
        for (String time : times) {
            String[] hm = time.split(":");
            // Times are parsed on every check, so "8:5" and "08:05" both equal 485.
            if (Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()) == minute) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        running = false;
    }
}
