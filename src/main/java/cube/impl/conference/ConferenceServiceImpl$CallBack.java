package cube.impl.conference;

/**
 * Generic varargs callback; implementers receive zero or more arguments of type T.
 */
public interface ConferenceServiceImpl$CallBack<T> {

    public void call(@SuppressWarnings("unchecked") T... args);
}
