package unnamed;

/** The identifiers service handed to each kit with {@code Kit.initialize}. */
public class IdManager {
}
