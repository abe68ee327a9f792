/*
 * Supplies SystemConfigManager objects through a single factory that is also a no-argument
 * function, so it can feed lazy().
 */
package com.ralvovio.demo

internal class SystemConfigFactory private constructor() : () -> SystemConfigManager {
    /**
     * Each call builds a new manager; only the lazy delegate in SystemConfigManager caches one.
     */
    override operator fun invoke(): SystemConfigManager {
        return createSystemConfig()
    }

    fun createSystemConfig(): SystemConfigManager {
        return SystemConfigManager()
    }

    companion object {
        val instance = SystemConfigFactory()
    }
}
