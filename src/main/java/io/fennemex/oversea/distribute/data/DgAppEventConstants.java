package io.fennemex.oversea.distribute.data;

/**
 * The dg_* event names and parameter names; the code writes them as literals.
 */
public interface DgAppEventConstants {
}
