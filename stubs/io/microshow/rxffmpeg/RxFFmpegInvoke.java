// Stands in for io.microshow.rxffmpeg.RxFFmpegInvoke (RxFFmpeg, a native FFmpeg build; not served):
// runs Debian's ffmpeg binary with the same arguments (a leading "ffmpeg" token is dropped), reports
// progress parsed from ffmpeg's log and the end (0 = done) to a listener or as an Observable.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke instance;


    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    /** Runs the command synchronously; returns ffmpeg's exit code (0 = success). */
    public int runCommand(String[] command, IFFmpegListener listener) {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        // The stub puts -nostdin and -y ahead of the caller's arguments, so an existing output
        // file is overwritten without a prompt; the library hands only the given arguments to its
        // built-in ffmpeg.
        cmd.add("-nostdin");
        cmd.add("-y");
        List<String> args = Arrays.asList(command);
        if (!args.isEmpty() && "ffmpeg".equals(args.get(0))) {
            args = args.subList(1, args.size());
        }
        cmd.addAll(args);
        StringBuilder log = new StringBuilder();
        int code;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            long durationUs = -1;
            try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    String text = line.toString();
                    line.setLength(0);
                    if (text.isEmpty()) continue;
                    log.append(text).append('\n');
                    Matcher d = DURATION.matcher(text);
                    if (durationUs < 0 && d.find()) {
                        durationUs = toMicros(d);
                    }
                    Matcher t = TIME.matcher(text);
                    if (t.find() && listener != null) {
                        long timeUs = toMicros(t);
                        int progress = durationUs > 0 ? (int) Math.min(100, timeUs * 100 / durationUs) : 0;
                        listener.onProgress(progress, timeUs);
                    }
                }
            }
            code = process.waitFor();
        } catch (Exception e) {
            log.append(e);
            code = -1;
        }
        if (listener != null) {
            if (code == 0) {
                listener.onFinish();
            } else {
                String text = log.toString();
                listener.onError(text.length() > 2000 ? text.substring(text.length() - 2000) : text);
            }
        }
        return code;
    }

    /** Runs the command on an io thread; emits progress on the main thread, completes when done. */
    public Observable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Observable.<RxFFmpegProgress>create(emitter -> {
            int code = runCommand(command, new IFFmpegListener() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, progress, progressTime));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(String message) {
                }
            });
            if (code == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new RuntimeException("ffmpeg exited with " + code));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static long toMicros(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1_000_000L);
    }
}
