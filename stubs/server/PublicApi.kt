/*
 * Shop server replacement (see ShopServer.kt): settings, regions and uploads.
 */
package stubs.server

object PublicApi : Area {
    class Config(var code: String = "", var remark: String = "", var paramValue: String = "")

    class Region(var areaId: Int = 0, var areaName: String = "", var areaDeep: Int = 0, var areaParentId: Int = 0)

    val configs = ShopServer.table("configs", Config::class.java)
    val regions = ShopServer.table("regions", Region::class.java)

    override fun register(routes: Routes) {
        routes.post("config/query") { call -> ok(data = configs.firstOrNull { it.code == call.text("code") }) }
        routes.post("api/region/child/list", ShopServer.ADMIN_HOST) { call ->
            val parentId = call.int("parentId") ?: 0
            ok(data = regions.filter { it.areaParentId == parentId })
        }
        routes.post("api/oss/upload") { call ->
            call.requireUser()
            val (name, bytes) = call.upload("file") ?: throw Fail("请选择要上传的文件")
            if (bytes.isEmpty()) throw Fail("文件为空")
            ok("url" to ShopServer.storeFile(name, bytes), msg = "上传成功")
        }
    }
}
