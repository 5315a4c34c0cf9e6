/*
 * Holds the service discovery manifest as Gson maps it from JSON. It has a top-level version and
 * description, application entries with optional encryption settings, and service entries. Each
 * service entry owns a list of servings, and each serving's ROOT address holds the scheme, host,
 * path, port and encryption flag. ServiceEntry builds its encryption flag, URI, host and base URL
 * from the first serving only, so these accessors need a non-empty servings list. lateinit fields
 * whose JSON key is missing throw UninitializedPropertyAccessException on first read.
 */
package app.discovery

import com.google.gson.annotations.SerializedName
import java.net.URI
import java.net.URISyntaxException

/**
 * 服务发现清单POJO
 * 
 * 包含应用配置、服务列表的数据模型。
 */
class ServiceManifest {
    
    /**
     * 清单版本号
     */
    @SerializedName("version")
    var version: String? = null
    
    /**
     * 清单描述信息
     */
    @SerializedName("description")
    var description: String? = null
    
    /**
     * 应用配置列表
     */
    @SerializedName("applications")
    lateinit var applications: List<AppEntry>
    
    /**
     * 服务列表
     */
    @SerializedName("services")
    lateinit var services: List<ServiceEntry>
    
    /**
     * 应用配置项
     */
    class AppEntry {
        /**
         * 应用名称
         */
        @SerializedName("name")
        lateinit var name: String
        
        /**
         * 是否为私有应用
         */
        @SerializedName("isPrivate")
        private var isPrivate = false
        
        /**
         * 缓存控制
         */
        @SerializedName("cacheControl")
        private var cacheControl = 0
        
        /**
         * 加密配置
         */
        @SerializedName("encryption")
        var encryption: EncryptionInfo? = null
        
        /**
         * 支持的服务列表
         */
        @SerializedName("services")
        var services: List<String>? = null
        
        /**
         * 加密信息
         */
        class EncryptionInfo {
            
            @SerializedName("isEncryption")
            private var isEncryption = false
            
            @SerializedName("algorithm")
            var algorithm: String? = null
            
            @SerializedName("publicKey")
            var publicKey: String? = null
            
            @SerializedName("expires")
            private var expires: String? = null
        }
    }
    
    /**
     * 服务项
     * 描述具体服务的连接信息
     */
    class ServiceEntry {
        /**
         * 服务名称
         */
        @SerializedName("name")
        lateinit var name: String
        
        /**
         * 服务描述
         */
        @SerializedName("description")
        private var description: String? = null
        
        /**
         * 路由规则
         */
        @SerializedName("routeBy")
        private var routeBy: String? = null
        
        /**
         * 服务实例列表
         */
        @SerializedName("servings")
        lateinit var servings: List<ServingEntry>
        
        // ========== 便捷访问方法 ==========
        
        /**
         * 获取主要服务实例
         * 
         * @return 主要服务实例
         */
        fun getPrimaryServing(): ServingEntry {
            // Index 0 is taken as primary, so the JSON order of servings decides which one is
            // used. An empty list throws IndexOutOfBoundsException.
            return servings[0]
        }
        
        /**
         * 判断服务是否使用加密传输
         * 
         * @return 是否加密服务
         */
        fun isEncrypted(): Boolean {
            // Reads the encryption flag of the first serving's ROOT address, which stays false
            // when the JSON omits it.
            return getPrimaryServing().addresses.root.encryption
        }
        
        /**
         * 获取服务的URI表示
         * 
         * @return 服务URI
         */
        fun toUri(): URI? {
            // Only URISyntaxException becomes null. An unset addresses, root, scheme or host
            // throws instead.
            return try {
                val address = getPrimaryServing().addresses!!.root!!
                val port = if ((address.scheme == "https" && address.port == 443) || 
                              (address.scheme == "http" && address.port == 80)) {
                    -1 // 标准端口不显示
                } else {
                    address.port
                }
                // A non-empty path without a leading slash gets one, because this URI constructor
                // rejects a relative path when a host is present. For example, "api" becomes
                // "/api", while null and "" pass unchanged.
                val path = address.path?.let { if (it.isEmpty() || it.startsWith("/")) it else "/$it" }
                // User info, query and fragment are null, so the URI carries only scheme, host,
                // port and path.
                URI(address.scheme, null, address.host, port, path, null, null)
            } catch (e: URISyntaxException) {
                null
            }
        }
        
        /**
         * 获取服务的URI字符串表示
         *
         * @return 服务URI字符串
         */
        fun toUriString(): String {
            // A URISyntaxException ends up as the literal text "null", so toUriString and baseUrl
            // return that text instead of throwing.
            return toUri()?.toString() ?: "null"
        }

        /** Host of the primary serving. */
        val host: String get() = getPrimaryServing().addresses.root.host

        /** The URI without a trailing '/', for appending "/api/..." paths. */
        val baseUrl: String get() = toUriString().trimEnd('/')
        
        /**
         * 服务实例配置项
         */
        class ServingEntry {
            
            @SerializedName("zoneGroup")
            private var zoneGroup: String? = null
            
            @SerializedName("addresses")
            lateinit var addresses: AddressSet
            
            /**
             * 地址集合
             */
            class AddressSet {
                
                /**
                 * The JSON key is upper-case ROOT, while the property is root.
                 */
                @SerializedName("ROOT")
                lateinit var root: Address
                
                /**
                 * 服务地址信息
                 */
                class Address {
                    
                    @SerializedName("scheme")
                    lateinit var scheme: String
                    
                    @SerializedName("host")
                    lateinit var host: String
                    
                    @SerializedName("path")
                    var path: String? = null
                    
                    /**
                     * The port is a plain Int, left at 0 when the key is absent, and is compared
                     * against 80 and 443 in toUri.
                     */
                    @SerializedName("port")
                    var port = 0
                    
                    @SerializedName("insecure")
                    private var insecure = false
                    
                    @SerializedName("encryption")
                    var encryption = false
                }
            }
        }
    }
}
