/*
 * Encrypts a media file with a password and decrypts it in pieces during playback.
 * initialEncrypter derives a keystream state and a byte substitution table, with its inverse, from
 * the password. encryptFile runs the keystream over the first read of up to 32768 bytes when
 * encrpyLen is 0, and substitutes the rest. To read a file back, call initialEncrypter with the
 * same password, then decryptHeader once, then decryptData for each range.
 */
package tv.danmaku.cc.media.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CCFileEncrypter {
    private int HEADER_LEN = 32768;
    private int[] cc_s = new int[256];
    private int[] cc_p = new int[256];
    private int[] cc_m = new int[256];
    private int[] cc_rm = new int[256];

    private byte[] cc_headData;

    private void ccswap(int[] a, int[] b, int ia, int ib) {
        int tmp = a[ia];
        a[ia] = b[ib];
        b[ib] = tmp;
    }

    // RC4 keystream applied in place, walking the buffer from its end to its start
    void rc4Process(byte[] data, int len) {
        // i and j restart at 0 on each call, but cc_s keeps its swaps. Only the first call after
        // initialEncrypter therefore gives the same keystream. data[len-1] takes the first
        // keystream byte. A len of 0 or -1 changes nothing.
        int i = 0;
        int j = 0;
        while (len-- > 0) {
            i = (i + 1) % 256;
            j = (cc_s[i] + j) % 256;
            ccswap(cc_s, cc_s, i, j);
            int t = (cc_s[i] + cc_s[j]) % 256;
            int k = cc_s[t];

            int data_i = data[len];
            data_i = data_i & 0xff;
            data[len] = (byte) (data_i ^ k);
        }
    }

    public void initialEncrypter(String password) {
        int i, j;
        for (i = 0; i < 256; i++) {
            cc_s[i] = i;
            cc_m[i] = i;
            // An empty password makes i % 0 throw ArithmeticException.
            cc_p[i] = password.charAt(i % password.length());
        }
        for (i = 0, j = 0; i < 256; i++) {
            j = (cc_s[i] + j + cc_p[i]) % 256;
            ccswap(cc_s, cc_s, i, j);
        }

        // byte substitution table and its inverse
        for (i = 0; i < 256; i++) {
            // Swapping cc_m[i] with cc_m[cc_s[i]] keeps cc_m a permutation, so each byte value has
            // exactly one inverse.
            j = cc_s[i];
            ccswap(cc_m, cc_m, i, j);
        }

        for (i = 0; i < 256; i++) {
            int index = cc_m[i];
            // If cc_m[7] is 200, cc_rm[200] becomes 7, so cc_rm undoes cc_m.
            cc_rm[index] = i;
        }
    }

    public void encryptFile(String input, String output, String password, int encrpyLen) throws IOException {
        initialEncrypter(password);
        File inputFile = new File(input);
        File outputFile = new File(output);
        try (FileInputStream fis = new FileInputStream(inputFile);
             FileOutputStream fos = new FileOutputStream(outputFile)) {

            byte[] read = new byte[HEADER_LEN];
            int len = fis.read(read);
            int readNum = 1;
            ByteArrayOutputStream readBuf = new ByteArrayOutputStream();
            while (len != -1) {
                // readNum limits the keystream to the first read. With a nonzero encrpyLen, every
                // chunk is substituted instead.
                if (readNum == 1 && encrpyLen == 0) {
                    readNum = 0;
                    rc4Process(read, len);
                } else {
                    int m = 0;
                    while (m < read.length) {
                        int index = read[m] & 0xff;
                        read[m] = (byte) cc_m[index];
                        m++;
                    }
                }
                readBuf.write(read, 0, len);
                len = fis.read(read);
            }
            byte[] fc = readBuf.toByteArray();
            fos.write(fc, 0, fc.length);
            fos.flush();
        }
    }

    public void decryptHeader(File file) throws IOException {
        cc_headData = new byte[HEADER_LEN];
        try (FileInputStream fis = new FileInputStream(file)) {
            int len = fis.read(cc_headData);
            rc4Process(cc_headData, len);
        }
    }

    public void decryptData(byte[] data, int len, int begin) {
        // begin is the file offset of data[0]. Example: begin 32000 and len 1000 give rc4EncrptLen
        // 768. Bytes 0 to 767 are then copied from cc_headData[32000..32767], and bytes 768 to 999
        // go through cc_rm.
        if (begin < HEADER_LEN) {
            int rc4EncrptLen = HEADER_LEN - begin;
            for (int i = 0; i < len; i++) {
                if (i < rc4EncrptLen) {
                    data[i] = cc_headData[begin + i];
                } else {
                    int index = data[i] & 0xff;
                    data[i] = (byte) cc_rm[index];
                }
            }
        } else {
            simpleDecrypt(data, len);
        }
    }

    public void simpleDecrypt(byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            int index = data[i] & 0xff;
            data[i] = (byte) cc_rm[index];
        }
    }
}
