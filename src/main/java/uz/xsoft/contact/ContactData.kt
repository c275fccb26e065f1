/*
 * Contact record whose id defaults to 0 and stays reassignable, while name and phone parts may be
 * null.
 */
package uz.xsoft.contact

data class ContactData(
    var id: Long = 0,
    val firstName: String?,
    val lastName: String?,
    val phone: String?
)
