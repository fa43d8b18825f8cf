/*
 * Keeps a SharedPreferences file where reads and writes both pass the key through hashKey, so a
 * given key always lands on the same entry. Values go through encrypt on put and decrypt on get.
 * Ints are stored as their decimal strings and parsed back. Editor batches changes on the platform
 * editor and commits them with apply.
 */
package com.brabevel.yesdk.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 加密的 SharedPreferences：键存为 SHA-256 摘要，值用 AES 加密（密钥由包名派生，随机 IV 放在密文前），Base64 保存
 */
class SecuritySharedPreference(context: Context, name: String, mode: Int) {
    private val sp: SharedPreferences = context.getSharedPreferences(name, mode)
    /**
     * The key is the first 16 bytes of the digest, so this is AES-128.
     */
    private val secretKey = SecretKeySpec(sha256(context.packageName).copyOf(16), "AES")

    /**
     * A missing entry returns defValue. A stored value that fails to decrypt throws instead of
     * falling back.
     */
    fun getString(key: String, defValue: String?): String? =
        sp.getString(hashKey(key), null)?.let { decrypt(it) } ?: defValue

    /**
     * A stored value that is not a decimal integer makes toInt throw NumberFormatException.
     */
    fun getInt(key: String, defValue: Int): Int = getString(key, null)?.toInt() ?: defValue

    fun edit() = Editor(sp.edit())

    inner class Editor(private val editor: SharedPreferences.Editor) {
        fun putString(key: String, value: String): Editor {
            editor.putString(hashKey(key), encrypt(value))
            return this
        }

        fun putInt(key: String, value: Int): Editor = putString(key, value.toString())

        fun clear(): Editor {
            editor.clear()
            return this
        }

        fun apply() = editor.apply()
    }

    private fun hashKey(key: String) = Base64.encodeToString(sha256(key), Base64.NO_WRAP)

    private fun encrypt(value: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
        // Layout is a 16-byte IV followed by the ciphertext. For example, a 5-byte value pads to
        // 16 bytes, giving 32 bytes and 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(bytes, 0, 16))
        // Reading starts at offset 16 to skip the IV; Kotlin's String(bytes) and toByteArray both
        // use UTF-8.
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
}
