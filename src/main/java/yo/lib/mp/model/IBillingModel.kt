/*
 * Exposes one read-only billing flag, isUnlockedForPeople.
 */
package yo.lib.mp.model

interface IBillingModel {
    val isUnlockedForPeople: Boolean
}
