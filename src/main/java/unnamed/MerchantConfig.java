package unnamed;

/**
 * 沙发商户的 key 和签名用的 secret
 */
public final class MerchantConfig {
    final String key;
    final String secret;

    public MerchantConfig(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
