// Stand-in for parse-server's Facebook auth adapter: Facebook can't be reached, so authData with an id is
// accepted and authData without one is refused.
module.exports = {
  validateAuthData(authData) {
    if (authData && authData.id) {
      return Promise.resolve();
    }
    return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
