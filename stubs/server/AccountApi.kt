/*
 * Shop server replacement (see ShopServer.kt): SMS codes, login, registration, the user, passwords.
 * Passwords are kept as the app sends them and compared as sent.
 */
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period

object AccountApi : Area {
    private val phoneRule = Regex("1\\d{10}")
    private val users get() = ShopServer.users

    override fun register(routes: Routes) {
        routes.post("login/sendCode") { call ->
            val phone = phone(call)
            val known = users.any { it.phone == phone }
            val type = call.need("verifyType")
            when (type) {
                "register" -> if (known) throw Fail("该手机号已注册")
                "resetPass", "resetPayPass" -> if (!known) throw Fail("该手机号未注册")
                "login" -> Unit
                else -> throw Fail("不支持的验证码类型: $type")
            }
            ShopServer.sendSms(phone, type)
            ok(msg = "验证码已发送至${phone.take(3)}****${phone.takeLast(4)}")
        }
        routes.post("login/speedLogin") { call ->
            val phone = phone(call)
            val user = users.firstOrNull { it.phone == phone } ?: throw Fail("该手机号未注册，请先注册")
            ShopServer.checkSms(phone, "login", call.need("code", "请输入验证码"))
            ok("token" to ShopServer.newToken(user), msg = "登录成功")
        }
        routes.post("login/sign") { call ->
            val phone = call.need("phone", "请输入手机号")
            val password = call.need("password", "请输入密码")
            val user = users.firstOrNull { it.phone == phone }
            if (user == null || user.password.isEmpty() || user.password != password) throw Fail("手机号或密码错误")
            ok("token" to ShopServer.newToken(user), msg = "登录成功")
        }
        routes.post("login/thirdLogin") { call ->
            val key = call.need("thirdKey")
            val user = users.firstOrNull { key == it.wx || key == it.zfb || key == it.openidApp }
            // a blank token: no account has this key yet, the app opens registration to bind a phone
            ok("token" to (user?.let { ShopServer.newToken(it) } ?: ""), msg = if (user == null) "请绑定手机号" else "登录成功")
        }
        routes.post("login/bindPhone") { call ->
            val phone = phone(call)
            val wx = call.text("wx")
            val zfb = call.text("zfb")
            if (wx.isBlank() && zfb.isBlank()) throw Fail("缺少第三方账号")
            ShopServer.checkSms(phone, "login", call.need("code", "请输入验证码"))
            val user = users.firstOrNull { it.phone == phone } ?: newUser(phone, "", null)
            if (wx.isNotBlank()) {
                user.wx = wx
                user.unionid = call.text("unionid")
            }
            if (zfb.isNotBlank()) user.zfb = zfb
            user.updateTime = ShopServer.now()
            ok("token" to ShopServer.newToken(user), msg = "绑定成功")
        }
        routes.post("register") { call ->
            val phone = phone(call)
            if (users.any { it.phone == phone }) throw Fail("该手机号已注册")
            val password = call.need("password", "请输入密码")
            val invite = call.text("recommendNumber").trim()
            val inviter = if (invite.isEmpty()) null else users.firstOrNull { it.userNumber.equals(invite, true) } ?: throw Fail("邀请码不存在")
            ShopServer.checkSms(phone, "register", call.need("code", "请输入验证码"))
            ok("token" to ShopServer.newToken(newUser(phone, password, inviter)), msg = "注册成功")
        }
        routes.post("user/info") { call -> ok(data = userJson(call.requireUser())) }
        routes.post("user/resetPass") { call ->
            val phone = phone(call)
            val user = users.firstOrNull { it.phone == phone } ?: throw Fail("该手机号未注册")
            val password = newPassword(call)
            ShopServer.checkSms(phone, "resetPass", call.need("code", "请输入验证码"))
            user.password = password
            user.updateTime = ShopServer.now()
            ok(msg = "登录密码修改成功")
        }
        routes.post("user/resetPayPass") { call ->
            val user = call.requireUser()
            val password = newPassword(call)
            ShopServer.checkSms(user.phone, "resetPayPass", call.need("code", "请输入验证码"))
            user.payPassword = password
            user.updateTime = ShopServer.now()
            ok(msg = "支付密码设置成功")
        }
        routes.post("login/unregister") { call ->
            val user = call.requireUser()
            users.remove(user)
            ShopServer.dropTokens(user)
            ok(msg = "账号已注销")
        }
    }

    private fun phone(call: Call): String {
        val phone = call.need("phone", "请输入手机号").trim()
        if (!phone.matches(phoneRule)) throw Fail("请输入正确的手机号")
        return phone
    }

    private fun newPassword(call: Call): String {
        val password = call.need("password", "请输入密码")
        if (password != call.text("confirmPassword")) throw Fail("两次输入的密码不一致")
        return password
    }

    private fun newUser(phone: String, password: String, inviter: User?): User {
        val id = users.nextId { it.userId }
        val now = ShopServer.now()
        val user = User(
            userId = id, phone = phone, password = password, userNumber = String.format("YG%05d", id),
            userName = "用户" + phone.takeLast(4), recommendId = inviter?.userId ?: 0, regeistTime = now,
            createBy = phone, updateTime = now, updateBy = phone
        )
        users += user
        return user
    }

    /** The user as user/info gives it: the pay password stays on the server, age follows birth. */
    fun userJson(user: User): JsonObject = ShopServer.gson.toJsonTree(user).asJsonObject.apply {
        remove("payPassword")
        val birth = runCatching { LocalDate.parse(user.birth) }.getOrNull()
        addProperty("age", birth?.let { Period.between(it, LocalDate.now()).years } ?: 0)
    }
}
