// Parse Server on 127.0.0.1 for the Tordarel app (Parse Android SDK 1.17.3); started by stack.sh.
const path = require('path');
const { ParseServer } = require('parse-server');
const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
ParseServer.startApp({
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/parse',
  appId: process.env.APP_ID || 'tordarel-app',
  clientKey: process.env.CLIENT_KEY || 'tordarel-client-key',
  masterKey: process.env.MASTER_KEY || 'tordarel-master-key',
  appName: 'Tordarel',
  serverURL,
  publicServerURL: process.env.PUBLIC_SERVER_URL || serverURL, // file URLs + email links use this
  mountPath: '/parse',
  host: '127.0.0.1',
  port,
  allowClientClassCreation: true,                 // default false since 6.x: SDK schemaless creation needs it
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  emailAdapter: {
    module: path.join(__dirname, '..', 'stubs', 'mail', 'file-mail-adapter.js'), // stand-in for a mail service
    options: { file: process.env.MAIL_FILE || path.join(__dirname, 'mail.jsonl') },
  },
  filesAdapter: '@parse/fs-files-adapter',       // required with Postgres (default is GridFS); writes ./files
  verifyServerUrl: false,                         // no self-request at start
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
}).then(() => console.log(`parse-server ${require('parse-server/package.json').version} on ${serverURL}`))
  .catch((e) => { console.error(e); process.exit(1); });
