/*
 * Exposes the SyncTSComponent that an implementing object belongs to.
 */
package prirono;

public interface ContextHolder {

   SyncTSComponent getComponent();
}
