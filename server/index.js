// The app's Parse server: parse-server on PostgreSQL, served at http://localhost:1337/parse.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const server = new ParseServer({
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/liker',
  cloud: path.join(__dirname, 'cloud/main.js'),
  appId: 'liker',
  clientKey: 'liker-client-key',
  masterKey: process.env.MASTER_KEY || 'liker-master-key',
  serverURL: 'http://localhost:1337/parse',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  auth: { facebook: { module: path.resolve(__dirname, '../stubs/facebook-auth.js') } },
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, 'localhost');
});
