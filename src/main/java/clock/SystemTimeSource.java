package clock;

/**
 *  Implementation of the {@link TimeSource} interface using the system clock as a source for time.
 *
 *  Get unix time wrapping around {@link java.lang.System#currentTimeMillis()}.
 *
 * */
public class SystemTimeSource implements TimeSource {

    private static SystemTimeSource instance;

    private SystemTimeSource(){}

    /**
     * Created lazily without a lock. The class keeps no state, so every instance behaves the same.
     */
    public static SystemTimeSource getInstance(){
        if(instance == null)
            instance = new SystemTimeSource();
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

}
