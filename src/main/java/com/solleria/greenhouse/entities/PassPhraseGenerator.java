package com.solleria.greenhouse.entities;

import com.csr.mesh.MeshService;
import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.entities.database.Home;

/**
 * Generate pass phrase for apps
 *
 */
public class PassPhraseGenerator {

    private String mPassPhrase;

    /**
     * Generated random pass phrase using Unique androidId and randomstring of length 6.
     * Random string sample: H01H45.
     *
     */
    public String generatePassPhrase(){
        // Six characters drawn from 0-9 and A-Z, with the android id prefixed to them, for example
        // "<androidId>_H01H45".
        RandomStringGenerator rgen = new RandomStringGenerator();
        String passPhrase = rgen.randomString(6, false);
        passPhrase = AppInfo.ANDROID_ID+"_"+passPhrase;
        // The value is cached so that getPassPhrase returns the last generated phrase.
        setPassPhrase(passPhrase);
        return passPhrase;
    }

    public String getPassPhrase() {
        return mPassPhrase;
    }

    public void setPassPhrase(String mPassPhrase) {
        this.mPassPhrase = mPassPhrase;
    }

    /**
     * Sets the home's pass phrase in lower level simple mesh protocol.
     */
    public void setNetworkPassPhrase(MeshService mService, Home home){
        // Uses the home's stored pass phrase, not mPassPhrase.
        String passPhrase;

        CustomLog.print("sugar home pass set");
        passPhrase = home.getPassPhrase();

        mService.setNetworkPassPhrase(passPhrase);

    }

}
