// Stand-in for a mail service (Parse Server email adapter): appends every mail as one JSON line to a file.
const fs = require('fs');
module.exports = function FileMailAdapter(options = {}) {
  const file = options.file || process.env.MAIL_FILE || 'mail.jsonl';
  const write = (rec) =>
    fs.promises.appendFile(file, JSON.stringify({ at: new Date().toISOString(), ...rec }) + '\n');
  const to = (user) => user.get('email') || user.get('username');
  return {
    sendMail: ({ to, subject, text }) => write({ kind: 'mail', to, subject, text }),
    sendPasswordResetEmail: ({ link, appName, user }) => write({ kind: 'passwordReset', to: to(user), appName, link }),
    sendVerificationEmail: ({ link, appName, user }) => write({ kind: 'verifyEmail', to: to(user), appName, link }),
  };
};
