// Cloud functions that the app calls: getPost and addCreditToLike (EarnFragment), shareClients (ShareFragment).

// Another user's post that still has credits and that the caller hasn't liked, the least seen first.
Parse.Cloud.define('getPost', async (request) => {
  const facebookId = request.user.get('FacebookId');
  const likes = await new Parse.Query('Like').equalTo('user', facebookId).findAll({ useMasterKey: true });
  const post = await new Parse.Query('Post')
    .greaterThan('credits', 0)
    .notEqualTo('createdBy', facebookId)
    .notContainedIn('fbUniqueId', likes.map((like) => like.get('post')))
    .ascending('visualization')
    .first({ useMasterKey: true });
  if (!post) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Post not available');
  }
  post.increment('visualization');
  return post.save(null, { useMasterKey: true });
});

// Shares with num clients, or with every other user where they are fewer; answers how many.
Parse.Cloud.define('shareClients', async (request) => {
  const others = await new Parse.Query(Parse.User).notEqualTo('objectId', request.user.id).count({ useMasterKey: true });
  const count = Math.min(request.params.num, others);
  request.user.increment('creditsToShare', count);
  await request.user.save(null, { useMasterKey: true });
  return count;
});

// Adds 1 to the creditsToLike of the user with the given FacebookId, the author of a post just liked:
// the app's SDK saves no user but the signed-in one.
Parse.Cloud.define('addCreditToLike', async (request) => {
  const author = await new Parse.Query(Parse.User).equalTo('FacebookId', request.params.FacebookId).first({ useMasterKey: true });
  author.increment('creditsToLike');
  await author.save(null, { useMasterKey: true });
});
