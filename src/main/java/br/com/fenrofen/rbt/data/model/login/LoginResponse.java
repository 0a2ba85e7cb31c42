/*
 * Pairs a user token string with a User object, plus the inherited error fields. Neither has a
 * setter, so both stay null unless filled by other means.
 */
package br.com.fenrofen.rbt.data.model.login;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.user.User;

public class LoginResponse extends BaseResponse {

    private String userToken;

    private User user;

    public LoginResponse() {
        super();
    }

    public String getUserToken() {
        return this.userToken;
    }

    public User getUser() {
        return this.user;
    }
}
