/*
 * Backend replacement, push: the push client id of each user's device (user/updateClientId). An id
 * belongs to one user at a time: the last one signed in on that device.
 */
package backend

internal object Push : Area {
    private val clientIds = HashMap<Long, String>()   // by userId

    override val mainCmds = mapOf("user/updateClientId" to Backend.Endpoint("POST") { r ->
        val user = r.user
        val clientId = r.str("clientId").trim()
        if (clientId.isEmpty()) throw Backend.BadParam("clientId")
        clientIds.values.remove(clientId)
        clientIds[user.userId] = clientId
        Backend.Reply(0, "更新成功")
    })

    fun clientIdOf(userId: Long): String? = synchronized(Backend.lock) { clientIds[userId] }

    override fun reset() = clientIds.clear()
}
