/*
 * Uploads a photo to the S3 bucket stored at login under "<folder>/<file name>", with credentials
 * from Cognito on the stored identity pool, whose prefix names the region. It runs off the main
 * thread and reports on it. With the system property backend.url set, the Cognito and S3 clients
 * use it as their endpoint (S3 with path-style access).
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.evravan.jfpassport.interfaces.OnFileUploadedListener;

import java.io.File;

public class AwsFileUploader {

    public AwsFileUploader(Activity act, String folder, File file, OnFileUploadedListener listener) {
        PrefManager pref = new PrefManager();
        String bucket = pref.getLoginData(act, PrefManager.BUCKET_NAME);
        String poolId = pref.getLoginData(act, PrefManager.POOL_ID);
        String backend = System.getProperty("backend.url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Region region = Region.getRegion(Regions.fromName(poolId.substring(0, poolId.indexOf(':'))));
                    AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
                    cognito.setRegion(region);
                    if (backend != null && !backend.isEmpty()) cognito.setEndpoint(backend);
                    CognitoCredentialsProvider credentials = new CognitoCredentialsProvider(null, poolId, null, null, cognito, null);
                    AmazonS3Client s3 = new AmazonS3Client(credentials, region);
                    if (backend != null && !backend.isEmpty()) {
                        s3.setEndpoint(backend);
                        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                    }
                    s3.putObject(bucket, folder + "/" + file.getName(), file);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileUploaded(file.getName());
                        }
                    });
                } catch (Exception e) {
                    String message = "Photo upload failed : " + e.getMessage();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileUploadedFail(message);
                        }
                    });
                }
            }
        }).start();
    }
}
