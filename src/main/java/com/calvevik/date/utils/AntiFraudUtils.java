/*
 * Starts the SmAntiFraud SDK by filling an SmOption with an organization, an app id and a public
 * key, then passing it with the caller's Context to SmAntiFraud.create.
 */
package com.calvevik.date.utils;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;

public class AntiFraudUtils {

    /**
     * Builds a new option object on every call and keeps no state of its own, so nothing in this
     * class stops a second call from creating the SDK again.
     */
    public static void initAntiFraud(Context context) {
        SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
        option.setOrganization("YOUR_ORGANIZATION");
        option.setAppId("default");
        // All three values are fixed literals and must be set before create, which receives the
        // finished option.
        option.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjEwODMwMDkwMDA4WhcNNDEwODI1MDkwMDA4WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCEgSrX38Cl9TNQL2NgHoQ/AezopdyfCfcp/VFvcCmTefBjxQrxxZFK12yokRNLabHlLXLhWyo5ywmB0CmYibqNnfV5oKwxiDcxkiJqOUtFzJX2weeHreckGWi8OV1leMKO8KU3M20qRn7UNO7HXg5/pEFMfjOI+3EkTpKeiPiWAryOZADmpgFPDiaGwmIpJPEr/ZCUJPs6mVxCgkPgESTQ4HzDdspFuhRluMQZrENlLgs55EsX8aU6+Ieb/SrB3NZEwwKp0nk2z5iRsO2AxeqA4BacpaYCzgdipJ8TJHB66m2qBfb6nLcjHZbaM+OMz/xoSAIzcS5k/VnRlHUKhAnvAgMBAAGjUDBOMB0GA1UdDgQWBBQb2cqr8HSVuskscqU17VcHtL/PRzAfBgNVHSMEGDAWgBQb2cqr8HSVuskscqU17VcHtL/PRzAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQA0nkhdCPoBmHtOi3O7t8KNzCxqGVqsmiypkgmEGceV4fADu8mgmFAERnT4LZQZot9vYaR6fRZUv541S0lwuqnmaWhB7sByvWmTN4PhvZp7ZUxKuOibr/OP/n31cYwvH7qGaLcrPrwH+fYERwNDCDT0E4qfruQLlAT4qDA9iM0Bs6omTZ1Vmj+Yzo7I7q9uXdNusYih0ftBxLArMyNAjzBDH+tYL+xC4YY5pa/5xRVcmWdqRbmTDUFTLkPf1FySR4BJJgJ1otwTFPDhfL/0MaT5/38Ly4oZjpPpTtUj3/w8HKsgwy+guhfei0TyS1qh9OwaGpUfMbghTWGNJUj8hiPz");
        SmAntiFraud.create(context, option);
    }
}
