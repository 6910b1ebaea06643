package androidx.media;

/**
 * Catches what a MediaBrowserServiceCompat sends to a browser (Result's hooks are package-private).
 */
public class ResultCatcher<T> extends MediaBrowserServiceCompat.Result<T> {
    public T value;

    public ResultCatcher() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        value = result;
    }
}
