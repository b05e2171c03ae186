package functional;

/**
 * Maps one value to another (used by ResponseHandler to decode every string value of a reply).
 */
public interface Mapper<A, B> {
    B apply(A value);
}
