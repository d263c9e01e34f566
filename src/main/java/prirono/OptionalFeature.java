/*
 * Empty interface; XmlBackedProvider.resolve receives values of this type as its domain argument.
 */
package prirono;

public interface OptionalFeature {
}
