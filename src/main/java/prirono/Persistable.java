package prirono;

import java.io.Serializable;

/** Tag interface for serializable classes. */
public interface Persistable extends Serializable {
}
