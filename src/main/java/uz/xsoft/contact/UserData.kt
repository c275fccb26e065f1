package uz.xsoft.contact

data class UserData(
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val password: String = "",
    var code: String = "",
    var status: Int = 0,
    var contacts: HashMap<Long, ContactData> = hashMapOf()
)
